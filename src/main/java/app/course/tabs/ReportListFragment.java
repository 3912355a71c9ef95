/*
 * Reuses the faceTeaching list with the report title and resource type.
 */
package app.course.tabs;

/**
 * 游客"文献报告"标签：report 类学习资源，见 FaceTeachingFragment。
 */
public class ReportListFragment extends FaceTeachingFragment {

    public ReportListFragment() {
        super("文献报告", "report");
    }
}
