/*
 * Declares a subtype of BaseListener that adds no members of its own.
 */
package app.events.impl;

import app.BaseListener;

public interface IntListener extends BaseListener {
}
