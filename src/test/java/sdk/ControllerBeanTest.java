/*
 * Checks ControllerBean.isNeedRealName by parsing hand-built login control replies with Gson. The
 * helper builds a reply with one result entry from a return code, a key, a hit flag, a need flag
 * and a white list. Each assertion changes one of these inputs from the case that returns true.
 * The white list cases rely on the package name of the Robolectric application.
 */
package sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.meta.android.mpg.account.bean.ControllerBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The real-name control of the login: ControllerBean.isNeedRealName on replies as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class ControllerBeanTest extends SdkTestSupport {

    /**
     * The only key the tests expect to turn the check on; any other key gives false.
     */
    private static final String KEY = "key_lock_real_name_biz_2";

    @Before
    public void start() {
        startSdk();
    }

    /**
     * Builds lenient JSON with unquoted keys and single-quoted values, which Gson.fromJson
     * accepts. For example, (200, KEY, 1, "1", "") gives returnCode 200 and one result with isHit
     * 1, need_real_name '1' and an empty white_list.
     */
    private static boolean needRealName(int code, String key, int hit, String need, String whiteList) {
        String json = "{returnCode:" + code + ",data:{results:[{key:'" + key + "',isHit:" + hit
                + ",params:{white_list:'" + whiteList + "',need_real_name:'" + need + "',configId:'1'}}]}}";
        return new Gson().fromJson(json, ControllerBean.class).isNeedRealName();
    }

    @Test
    public void realNameNeededOnlyWhenHitAndRequired() {
        // Only a hit of 1 together with need_real_name "1" returns true. A need of "0", an empty
        // need, or a hit of 0 each returns false.
        assertTrue(needRealName(200, KEY, 1, "1", ""));
        assertFalse(needRealName(200, KEY, 1, "0", ""));
        assertFalse(needRealName(200, KEY, 1, "", ""));
        assertFalse(needRealName(200, KEY, 0, "1", ""));
    }

    @Test
    public void whiteListedGameIsNotChecked() {
        String game = RuntimeEnvironment.getApplication().getPackageName();
        // A white list that contains this app's package after another entry turns the check off. A
        // list without the package leaves it on.
        assertFalse(needRealName(200, KEY, 1, "1", "com.other.game," + game));
        assertTrue(needRealName(200, KEY, 1, "1", "com.other.game"));
    }

    @Test
    public void otherKeyOrFailedReplyOrNoDataIsNotChecked() {
        // A different key, a return code of 500, and a reply with no data each give false, not an
        // exception.
        assertFalse(needRealName(200, "key_other", 1, "1", ""));
        assertFalse(needRealName(500, KEY, 1, "1", ""));
        assertFalse(new Gson().fromJson("{returnCode:200}", ControllerBean.class).isNeedRealName());
    }
}
