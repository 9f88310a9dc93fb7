/*
 * Robolectric tests that drive VivoAdManager2 the way a host app does: each test writes the ad
 * data lines for a fresh host, initialises the adapter, loads an ADParam by type and code, opens
 * it in an ADContainer and clicks views found by tag. Results are checked through the param's
 * status, the report names in the ADParam log and the children of SDKManager's named layouts. SDK
 * answers arrive on the main looper, so each step is followed by idle or advance, and picture
 * loads from the loader's thread need AdTestSupport.await.
 */
package ad.vivo.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeBannerView;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.NativePlaqueView;
import com.brilavan.ad.nat.view.NewNativeYuansView;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** One test per adapter job, driven through VivoAdManager2 as a host does. */
@RunWith(RobolectricTestRunner.class)
public class AdapterJobsTest {
    /**
     * Fresh directory per test for the ad data file and the PNG files written by
     * AdTestSupport.png.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by host, or by the test itself, before any helper that reads it.
     */
    private Activity activity;
    private VivoAdManager2 manager;

    /**
     * Standard setup: resets the singletons, writes the ad lines, starts an activity, then
     * initialises with app id app01 and idles, so init has succeeded before any load.
     */
    private void host(String... adLines) throws Exception {
        activity = AdTestSupport.start(tmp.getRoot(), adLines);
        manager = AdTestSupport.initAdapter("app01");
    }

    /**
     * Idles after the load so answers posted without delay have run; answers posted with a delay
     * still need advance.
     */
    private ADParam load(String... keyValues) {
        ADParam param = AdTestSupport.param(keyValues);
        manager.load(param);
        AdTestSupport.idle();
        return param;
    }

    /**
     * Opens in a container on the test's activity; what the adapter adds there is found later by
     * tag in the decor view.
     */
    private void open(ADParam param) {
        manager.open(param, new ADContainer(activity));
        AdTestSupport.idle();
    }

    /**
     * Searches the whole decor view, so it finds ad views wherever they were attached, and returns
     * null once they are removed.
     */
    private View tagged(String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * First direct child of SDKManager's named layout that is an instance of the type, or null; it
     * looks only one level deep.
     */
    private static View child(String layout, Class<?> type) {
        ViewGroup group = SDKManager.getInstance().getLayout(layout);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Builds the lines for one ad id: title and desc always, then each key=value pair prefixed
     * with the id. Example: ad("v", "playMillis", "2000") gives v.title=Title v, v.desc=Desc v and
     * v.playMillis=2000; a trailing key with no value is dropped.
     */
    private static String ad(String id, String... keyValues) {
        StringBuilder lines = new StringBuilder(id + ".title=Title " + id + "\n" + id + ".desc=Desc " + id);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            lines.append('\n').append(id).append('.').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        return lines.toString();
    }

    /** A load that arrives before the SDK answered init is parked, then run once init succeeds. */
    @Test
    public void loadBeforeInitIsReplayedAfterInit() throws Exception {
        // Set up by hand instead of host(), so no idle runs between init and load and the SDK's
        // init answer is still pending.
        activity = AdTestSupport.start(tmp.getRoot(), ad("p"));
        manager = VivoAdManager2.getInstance();
        manager.initialize();
        manager.init(new ADSourceParam("app01"));
        ADParam param = AdTestSupport.param("type", "plaque", "code", "p", "id", "1");
        manager.load(param);
        // The load is parked, so its status is unchanged until init succeeds.
        assertEquals(ADParam.STATUS_NONE, param.getStatus());
        // Idling delivers the init answer, which then runs the parked load.
        AdTestSupport.idle();
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, param.getStatus());
    }

    /** initWithCode before init: the launch splash fills the "splash" layout, counts down and leaves it empty. */
    @Test
    public void launchSplashShowsInSplashLayoutAndEnds() throws Exception {
        activity = AdTestSupport.start(tmp.getRoot(), ad("s"));
        manager = VivoAdManager2.getInstance();
        manager.initialize();
        // initWithCode is called without init or an ADSourceParam, so the launch splash path runs
        // first.
        manager.initWithCode("s", "app01", "m01", "splash");
        // After 3.1 s the splash is in the "splash" layout with only the load and self-show
        // reported.
        AdTestSupport.advance(3100);
        ViewGroup layout = SDKManager.getInstance().getLayout("splash");
        assertEquals(1, layout.getChildCount());
        assertEquals("vivo_ad", layout.getChildAt(0).getTag());
        assertEquals(Arrays.asList("LOADDATA", "SELFSHOW"), AdTestSupport.reports());
        // A further 5.1 s covers the countdown, after which load success, show and close are
        // reported and the layout is empty.
        AdTestSupport.advance(5100);
        assertEquals(Arrays.asList("LOADDATA", "SELFSHOW", "LOADSUCC", "SHOW", "CLOSE"), AdTestSupport.reports());
        assertEquals(0, layout.getChildCount());
    }

    /** A splash param: load marks it ready, open shows it in the container, skip ends the open. */
    @Test
    public void splashOpensInContainerAndSkipCloses() throws Exception {
        host(ad("s"));
        // Loading a splash only marks it ready; the show happens in open.
        ADParam param = load("type", "splash", "code", "s", "id", "3");
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, param.getStatus());
        open(param);
        AdTestSupport.advance(3100);
        ViewGroup layout = SDKManager.getInstance().getLayout("splash");
        assertEquals("vivo_ad", layout.getChildAt(0).getTag());
        assertEquals(ADParam.STATUS_SHOW, param.getStatus());
        // The skip click comes after the show, so the expected report list ends with the close.
        tagged("vivo_skip").performClick();
        List<String> log = AdTestSupport.reports();
        assertEquals(Arrays.asList("setStatusLoadSuccess", "onDataLoaded", "onADShow", "openSuccess", "setStatusClosed"), log);
        assertEquals(0, layout.getChildCount());
    }

    /** Banner: open puts it on screen and reports the show; a click is reported; "X" closes and removes it. */
    @Test
    public void bannerShowsClicksAndCloses() throws Exception {
        host(ad("b"));
        ADParam param = load("type", "banner", "code", "b", "id", "4");
        open(param);
        assertNotNull(tagged("vivo_ad"));
        assertEquals(Arrays.asList("setStatusLoadSuccess", "onADShow", "openSuccess"), AdTestSupport.reports());
        // Clicking the ad view itself sets the clicked status.
        tagged("vivo_ad").performClick();
        assertEquals(ADParam.STATUS_CLICKED, param.getStatus());
        tagged("vivo_close").performClick();
        assertEquals(ADParam.STATUS_CLOSED, param.getStatus());
        assertNull(tagged("vivo_ad"));
    }

    /** Interstitial: load, open, close report the show, then open success and close. */
    @Test
    public void plaqueOpensAndCloses() throws Exception {
        host(ad("p"));
        ADParam param = load("type", "plaque", "code", "p", "id", "5");
        open(param);
        tagged("vivo_close").performClick();
        // Unlike the banner, the interstitial reports onDataLoaded before its load success.
        assertEquals(Arrays.asList("onDataLoaded", "setStatusLoadSuccess", "onADShow", "openSuccess", "setStatusClosed"), AdTestSupport.reports());
        assertNull(tagged("vivo_ad"));
    }

    /** Rewarded video played to the end and closed counts as an open success. */
    @Test
    public void rewardedVideoPlayedToEndSucceeds() throws Exception {
        // The ad's data sets playMillis 2000; advancing 2100 ms covers the play before the close
        // is clicked.
        host(ad("v", "materialMode", "4", "playMillis", "2000"));
        ADParam param = load("type", "video", "code", "v", "id", "6");
        open(param);
        AdTestSupport.advance(2100);
        tagged("vivo_close").performClick();
        assertEquals(Arrays.asList("onDataLoaded", "setStatusLoadSuccess", "onADShow", "openSuccess", "setStatusClosed"), AdTestSupport.reports());
    }

    /** Interstitial video: load, show through showVideoAd, close; a second load while one waits fails. */
    @Test
    public void plaqueVideoOpensAndCloses() throws Exception {
        host(ad("pv", "materialMode", "4", "playMillis", "2000"));
        ADParam param = load("type", "plaqueVideo", "code", "pv", "id", "7");
        // A second load with id 15 while the first still waits fails, which puts setStatusLoadFail
        // between the first load and the show in the report list.
        assertEquals(ADParam.STATUS_LOAD_FAIL, load("type", "plaqueVideo", "code", "pv", "id", "15").getStatus());
        open(param);
        assertNotNull(tagged("vivo_ad"));
        tagged("vivo_close").performClick();
        assertEquals(Arrays.asList("onDataLoaded", "setStatusLoadSuccess", "setStatusLoadFail", "onADShow", "openSuccess", "setStatusClosed"), AdTestSupport.reports());
    }

    /** Native express: the express view is the media view; its "X" takes the yuans view off screen and closes. */
    @Test
    public void yuansExpressShowsAndClosesThroughSdkManager() throws Exception {
        // The image is written as a real PNG and passed as a file: URL so the picture loader can
        // read it.
        host(ad("y", "images", AdTestSupport.png(tmp.getRoot(), "y.png", 64, 32)));
        ADParam param = load("type", "yuans", "code", "y", "id", "8", "positionName", "home", "x", "0", "y", "0");
        // Advancing 3100 ms lets the native data arrive on the main looper before it is read from
        // the param.
        AdTestSupport.advance(3100);
        NativeAdData data = param.getNativeData();
        assertTrue(data.getMediaView() instanceof VivoNativeExpressView);
        // The yuans view is built and shown directly rather than through manager.open, so it is
        // found in SDKManager's "msg" layout.
        new NewNativeYuansView(activity, data).showAd(param, new ADContainer(activity));
        AdTestSupport.idle();
        assertNotNull(child("msg", NewNativeYuansView.class));
        assertEquals(ADParam.STATUS_OPEN_SUCCESS, param.getStatus());
        tagged("vivo_close").performClick();
        assertNull(child("msg", NewNativeYuansView.class));
        assertEquals(ADParam.STATUS_CLOSED, param.getStatus());
    }

    /** Native banner: after the first-load delay it opens as a NativeBannerView; its close control closes it. */
    @Test
    public void nativeBannerOpensAndCloses() throws Exception {
        host(ad("nb", "images", AdTestSupport.png(tmp.getRoot(), "nb.png", 64, 32)));
        ADParam param = load("type", "natBanner", "code", "nb", "id", "9");
        AdTestSupport.advance(3100);
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, param.getStatus());
        open(param);
        ViewGroup banner = (ViewGroup) child("natBanner", NativeBannerView.class);
        assertNotNull(banner);
        // The banner's close control is its last child; a click closes and removes the banner.
        banner.getChildAt(banner.getChildCount() - 1).performClick();
        assertEquals(ADParam.STATUS_CLOSED, param.getStatus());
        assertNull(child("natBanner", NativeBannerView.class));
    }

    /** Native interstitial: once its image loaded a NativePlaqueView is on screen; its close control ends the open. */
    @Test
    public void nativePlaqueShowsAfterImageAndCloses() throws Exception {
        host(ad("np", "images", AdTestSupport.png(tmp.getRoot(), "np.png", 320, 180)));
        ADParam param = load("type", "natPlaque", "code", "np", "id", "10");
        AdTestSupport.advance(3100);
        open(param);
        // The plaque is added only after its picture loaded on the loader's background thread, so
        // await polls the looper instead of a single idle.
        AdTestSupport.await(() -> child("natPlaque", NativePlaqueView.class) != null);
        // Its close control is the second child of its first child.
        ViewGroup plaque = (ViewGroup) child("natPlaque", NativePlaqueView.class);
        ((ViewGroup) plaque.getChildAt(0)).getChildAt(1).performClick();
        List<String> log = AdTestSupport.reports();
        // Only the last two reports are compared, so the earlier load and show reports don't
        // affect this check.
        assertEquals(Arrays.asList("openSuccess", "setStatusClosed"), log.subList(log.size() - 2, log.size()));
        assertNull(child("natPlaque", NativePlaqueView.class));
    }

    /** Native message: the data carries title, description, button text and images from the SDK. */
    @Test
    public void nativeMessageDataFromSdk() throws Exception {
        // images holds two comma-separated URLs, which arrive as a two-element list; the button
        // text is checked with appStatus 1 set.
        host(ad("m", "images", "file:a.png,file:b.png", "appStatus", "1"));
        ADParam param = load("type", "msg", "code", "m", "id", "11");
        AdTestSupport.advance(3100);
        NativeAdData data = param.getNativeData();
        assertEquals("Title m", data.getTitle());
        assertEquals("Desc m", data.getDesc());
        assertEquals("打开应用", data.getButtonText());
        assertEquals(Arrays.asList("file:a.png", "file:b.png"), data.getImageList());
    }

    /** Float icon: open puts it at x,y; its "X" closes it, and another icon loads. */
    @Test
    public void floatIconOpensAtPositionAndCloses() throws Exception {
        host(ad("i", "icon", AdTestSupport.png(tmp.getRoot(), "i.png", 16, 16)));
        // x and y from the param become the view's left and top margins, checked below as 30 and
        // 40.
        ADParam param = load("type", "icon", "code", "i", "id", "12", "x", "30", "y", "40");
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, param.getStatus());
        open(param);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tagged("vivo_ad").getLayoutParams();
        assertEquals(30, lp.leftMargin);
        assertEquals(40, lp.topMargin);
        assertEquals(ADParam.STATUS_OPEN_SUCCESS, param.getStatus());
        tagged("vivo_close").performClick();
        assertEquals(ADParam.STATUS_CLOSED, param.getStatus());
        assertNull(tagged("vivo_ad"));
        // A new load with id 14 after the close succeeds without any advance.
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, load("type", "icon", "code", "i", "id", "14").getStatus());
    }

    /** A rendered native video follows the host activity: pause, resume, destroy; back is not taken without a video. */
    @Test
    public void nativeVideoFollowsActivityLifecycle() throws Exception {
        // The host is started through AdTestSupport, but the activity is built through a
        // controller so the test can drive pause, resume and destroy.
        AdTestSupport.start(tmp.getRoot(), ad("nv", "materialMode", "4", "playMillis", "60000"));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        manager = AdTestSupport.initAdapter("app01");
        // A msg ad with openType plaque in a 300 by 300 box at 0,0; playMillis 60000 keeps the
        // video playing through the lifecycle steps.
        ADParam param = load("type", "msg", "code", "nv", "id", "13", "openType", "plaque",
                "width", "300", "height", "300", "x", "0", "y", "0");
        AdTestSupport.advance(3100);
        List<String> events = new ArrayList<>();
        // The recorder is set before the view is shown, so the load and start events are captured.
        param.getNativeData().setMediaListener(recorder(events));
        new NewNativeYuansView(activity, param.getNativeData()).showAd(param, new ADContainer(activity));
        AdTestSupport.advance(100);
        assertEquals(Arrays.asList("load", "start"), events);
        controller.pause();
        AdTestSupport.idle();
        assertEquals("paused", events.get(events.size() - 1));
        controller.resume();
        AdTestSupport.idle();
        assertEquals("continue", events.get(events.size() - 1));
        // Destroying the activity releases the video; events is then cleared so only events after
        // the release are checked.
        controller.pause().stop().destroy();
        AdTestSupport.idle();
        events.clear();
        manager.resumeSplash(); // a released video does not play again
        AdTestSupport.idle();
        assertEquals(Collections.emptyList(), events);
        assertFalse(manager.handleBackPressed());
    }

    /**
     * Listener that appends one short name per video event in call order, so the test can compare
     * whole sequences or the last event.
     */
    private static NativeData.MediaListener recorder(final List<String> events) {
        return new NativeData.MediaListener() {
            public void onVideoLoad() {
                events.add("load");
            }

            public void onVideoAdStartPlay() {
                events.add("start");
            }

            public void onVideoAdPaused() {
                events.add("paused");
            }

            public void onVideoAdContinuePlay() {
                events.add("continue");
            }

            public void onVideoAdComplete() {
                events.add("complete");
            }

            public void onVideoError(int code, String msg) {
                events.add("error");
            }
        };
    }
}
