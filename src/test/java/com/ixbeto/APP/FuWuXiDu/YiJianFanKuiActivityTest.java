/*
 * Checks that the feedback form opened from the me tab rejects a submit that has no title, and
 * that it saves and closes once the title, content and name are filled.
 */
package com.ixbeto.APP.FuWuXiDu;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixbeto.DTabSpec.MeTabTest;
import com.tianyou.jinducon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feedback form, the me tab's 意见建议 row. */
@RunWith(RobolectricTestRunner.class)
public class YiJianFanKuiActivityTest extends MeTabTest {

    @Test
    public void feedbackNeedsATitleAndIsSaved() throws Exception {
        YiJianFanKuiActivity form = tap(meTab("xd01"), R.id.dtabSuggLinearLayout2);
        click(form, "提交");
        // The empty-title prompt is dismissed with its 确定 button before the fields are filled.
        answer("请输入标题", "确定");
        form.titleEdit.setText("学习平台");
        ((EditText) form.findViewById(R.id.tv_content)).setText("希望增加更多就业课程");
        form.nameEdit.setText("王某某");
        click(form, "提交");
        answer("提交成功", "确定");
        assertTrue(form.isFinishing());
    }
}
