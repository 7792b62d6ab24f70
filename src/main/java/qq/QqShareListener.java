/*
 * Maps each of the three ways a QQ share can end (completed, failed or cancelled) to its own short
 * toast on the given context.
 */
package qq;

import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Tells the user how a QQ share ended.
 */
public class QqShareListener implements IUiListener {
    private final Context context;

    public QqShareListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(Object response) {
        // The response content is not read, so any completion counts as success.
        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(UiError uiError) {
        Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(context, "分享已取消", Toast.LENGTH_SHORT).show();
    }
}
