package sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import app.account.session.UserSessionProvider;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.internal.WindowManagerHelper;
import com.meta.android.mpg.payment.model.PayInfo;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Helpers of the pay and welfare tests: orders, the views shown over the activity, taps. */
abstract class PaySupport extends SdkTestSupport {

    protected Activity a;
    private static long lastTap;
    private static int lastTapId;

    /** The SDK keeps its views across tests: closes those a test left over its activity. */
    @After
    public void closeShownViews() {
        if (a != null) {
            for (View v : shownViews(a)) {
                if (v != a.getWindow().getDecorView()) {
                    WindowManagerHelper.getInstance().removeView(a, v);
                }
            }
        }
    }

    private static List<View> shownViews(Activity a) {
        return ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
    }

    static PayInfo order(String code, String cpOrderId, int price, String name) {
        PayInfo info = new PayInfo();
        info.setProductCode(code);
        info.setCpOrderId(cpOrderId);
        info.setPrice(price);
        info.setProductName(name);
        info.setProductCount(1);
        return info;
    }

    /** Any player id: the stub server gives each its own copy of the welfare data. */
    static void login(String uid) {
        UserSessionProvider.getSession().saveUserSession(uid, "sid-" + uid, "Player", "");
    }

    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The last shown view of that id name over the activity, or null. */
    static View view(Activity a, String id) {
        View found = null;
        for (View root : shownViews(a)) {
            View v = root.findViewById(ResourceHelper.getId(a, id));
            found = v != null ? v : found;
        }
        return found;
    }

    static String text(Activity a, String id) {
        View v = view(a, id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Taps the view; a second tap on the same id waits out ClickGuard's window (wall clock). */
    static void tap(View v) {
        long wait = v.getId() != lastTapId ? 0 : lastTap + 1001 - System.currentTimeMillis();
        try {
            Thread.sleep(Math.max(wait, 0));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        lastTap = System.currentTimeMillis();
        lastTapId = v.getId();
        v.performClick();
    }
}
