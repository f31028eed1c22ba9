/*
 * Checks that starting MainActivity asks for InitPayService. It then reads the catalog and the
 * first goods back from toasts. The catalog toast must parse as a two-element JSON array, and the
 * getGoods button must toast the same text as entry 0.
 */
package cn.com.qualatec.crazymagic.cm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qualatec.securitypay.InitPayService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startInitialisesTheSdkAndShowsTheConfiguredGoods() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(InitPayService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records the started service, so it is created and started here with
        // flags 0 and start id 1 before the catalog is read.
        Robolectric.buildService(InitPayService.class, service).create().startCommand(0, 1);

        activity.findViewById(R.id.loadCatalog).performClick();
        JSONArray catalog = new JSONArray(ShadowToast.getTextOfLatestToast());
        assertEquals(2, catalog.length());
        assertEquals("{\"goodsId\":\"1001\",\"goodsName\":\"100金币\",\"price\":\"2.00\"}", catalog.getString(0));
        assertEquals("{\"goodsId\":\"1002\",\"goodsName\":\"解锁全部关卡\",\"price\":\"6.00\"}", catalog.getString(1));

        activity.findViewById(R.id.getGoods).performClick();
        assertEquals(catalog.getString(0), ShadowToast.getTextOfLatestToast());
    }
}
