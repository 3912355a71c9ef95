package app.resource.id;

import com.tianyou.jinducon.R;

/**
 * ContactItemView 的属性表：下标 0 为头像 (contactItemImage)，1 为名称 (contactItemName)。
 */
public final class ContactItemStyleable {
    /**
     * The same array as R, so the index order follows its declaration.
     */
    public static final int[] ContactItemView = R.styleable.ContactItemView;
}
