/*
 * Exercises the QQ session and zone sharers through share(), using a Tencent subclass that keeps
 * every bundle it is handed before passing it on. The share helper polls the main looper until the
 * expected listener event appears, so the results list holds events in the order they happened.
 * The first share runs before the QQ package is installed and must end in an error without sending
 * a bundle. After the install, both sharers succeed. Their bundles must carry the title, summary,
 * target URL and the locally cached thumbnail, whose file name is the MD5 hash of the thumbnail
 * URL plus ".png".
 */
package com.minofen.appbasemodule.thirdparty.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.draterio.android.insurance.widget.dialog.ShareBridgeTest;
import com.minofen.appbasemodule.securety.HashUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J22: the QQ sharers fill the share bundle with the content and the cached thumbnail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QQSharerTest {
    /**
     * Bundles in the order the sharers handed them over: index 0 from the session share, index 1
     * from the zone share.
     */
    final List<Bundle> sent = new ArrayList<>();
    final List<String> results = new ArrayList<>();

    /** The SDK stand-in, recording each bundle before it answers. */
    class RecordingTencent extends Tencent {
        @Override
        public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
            sent.add(params);
            super.shareToQQ(activity, params, listener);
        }

        @Override
        public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
            sent.add(params);
            super.shareToQzone(activity, params, listener);
        }
    }

    /**
     * Each event is tagged with the sharer's id, so the events of the three shares can be told
     * apart in results.
     */
    BaseSharer.ShareListener listener = new BaseSharer.ShareListener() {
        public void onPrepare(int id) { results.add("prepare" + id); }
        public void onSuccess(int id) { results.add("success" + id); }
        public void onCancel(int id) { results.add("cancel" + id); }
        public void onError(int id) { results.add("error" + id); }
    };

    private void share(BaseSharer sharer, String last) throws Exception {
        sharer.setShareListener(listener);
        sharer.share();
        // Up to 300 rounds of a 10 ms sleep and a looper drain. It returns as soon as the last
        // expected event appears, even if earlier events are missing.
        for (int i = 0; i < 300 && !results.contains(last); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sharersPutContentAndCachedThumbIntoBundle() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareContent content = new ShareContent();
        content.title = "意外险";
        content.desc = "保障说明";
        content.webUrl = "http://127.0.0.1/mobile/p.html";
        content.thumbUrl = ShareBridgeTest.thumbUrl(RuntimeEnvironment.getApplication());
        Tencent tencent = new RecordingTencent();

        // QQ not installed: an error, QQ never called
        share(new QQSessionSharer(activity, content, 7, activity, tencent), "error7");
        assertEquals("[error7]", results.toString());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering this package is what lets the next two shares find QQ installed.
        shadowOf(activity.getPackageManager()).installPackage(qq);

        share(new QQSessionSharer(activity, content, 1, activity, tencent), "success1");
        share(new QQZoneSharer(activity, content, 2, activity, tencent), "success2");
        assertEquals("[error7, prepare1, success1, prepare2, success2]", results.toString());
        // The thumbnail is cached under the MD5 of its URL, so both bundles must point at the same
        // file.
        String thumbName = HashUtil.GetHashCode(content.thumbUrl, "MD5") + ".png";
        for (Bundle b : sent) {
            assertEquals("意外险", b.getString("title"));
            assertEquals("保障说明", b.getString("summary"));
            assertEquals("http://127.0.0.1/mobile/p.html", b.getString("targetUrl"));
        }
        // The session bundle holds the thumbnail as one local path under imageLocalUrl, while the
        // zone bundle lists it under imageUrl.
        assertEquals(1, sent.get(0).getInt("req_type"));
        File thumb = new File(sent.get(0).getString("imageLocalUrl"));
        assertEquals(thumbName, thumb.getName());
        assertTrue(thumb.length() > 0);
        assertEquals(thumb.getPath(), sent.get(1).getStringArrayList("imageUrl").get(0));
    }
}
