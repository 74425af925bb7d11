/*
 * Checks, without network, two request-layer rules the login flows rely on: MsgAuthRequest's
 * target URL and how parseHttpResultBody turns a JSON envelope of code, msg and data into a
 * ZAHttpResult.
 */
package com.draterio.android.insurance.datacontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draterio.android.insurance.datacontrol.requestitems.ImageCaptchaRequest;
import com.draterio.android.insurance.datacontrol.requestitems.MessageNumRequest;
import com.draterio.android.insurance.datacontrol.requestitems.MsgAuthRequest;
import com.minofen.appbasemodule.net.ZAHttpResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the login jobs rest on: the SMS request's URL, the answer's envelope. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    @Test
    public void smsRequestSendsTheImageCodeOnlyWhenGiven() {
        MsgAuthRequest request = new MsgAuthRequest();
        request.loginName = "13912345678";
        request.imgCode = "";
        RequestBaseItem item = request;
        // With an empty imgCode the parameter is left out entirely; msgType is always 4 here.
        assertEquals("http://h/user/genMsgAuthCode?loginName=13912345678&msgType=4", item.buildTargetUrl("http://h"));
        request.imgCode = "AB12";
        assertEquals("http://h/user/genMsgAuthCode?loginName=13912345678&msgType=4&imgCode=AB12", item.buildTargetUrl("http://h"));
    }

    @Test
    public void envelopeGivesCodeMessageAndDataAsText() {
        ZAHttpResult ok = parse(new MessageNumRequest(), "{\"code\":0,\"msg\":\"\",\"data\":7}");
        assertEquals(0, ok.getErrNo());
        // Numeric data comes back as its text, 7 as "7".
        assertEquals("7", ok.getObj());

        ZAHttpResult error = parse(new ImageCaptchaRequest(), "{\"code\":1000401,\"msg\":\"请先登录\"}");
        assertEquals(1000401, error.getErrNo());
        assertEquals("请先登录", error.getErrInfo());
        // An error envelope without data leaves the object null and carries msg as the error text.
        assertNull(error.getObj());

        ZAHttpResult broken = parse(new MessageNumRequest(), "<html>502</html>");
        // A body that is not JSON yields ERR_PARSE and no object.
        assertEquals(RequestBaseItem.ERR_PARSE, broken.getErrNo());
        assertNull(broken.getObj());
    }

    private static ZAHttpResult parse(RequestBaseItem item, String body) {
        ZAHttpResult result = new ZAHttpResult();
        // The raw body goes in as the result's object, which parseHttpResultBody reads and
        // replaces in place.
        result.setObj(body);
        item.parseHttpResultBody(result);
        return result;
    }
}
