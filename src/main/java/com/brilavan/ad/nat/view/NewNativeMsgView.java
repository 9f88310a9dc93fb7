/*
 * Shows a native ad as a sized and positioned message-style dialog inside an ad container.
 * initView picks one of seven layouts by substyle and fills in the title, description, button and
 * icon. It then puts either the network's media view or a big picture over a blurred background
 * into the media container, and registers the views for clicks. canShow records whether media is
 * ready. If showAd runs before an asynchronously loaded picture arrives, doShowed lets
 * showBigImage call showAd again once the picture is set. showAd reads width, height, x and y from
 * the ad parameters, adjusts them to the screen and substyle, writes them back, reveals the close
 * button after a delay and reports success or a failure code, while closeAd cancels a pending
 * deferred show and recycles the background bitmap.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData.DownloadListener;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.widget.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.img.NewPictureLoader.PictureBitmapListener;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生消息样式广告视图
 */
public class NewNativeMsgView extends BaseNativeView {

    /**
     * Built up during initView from whichever optional child views exist in the inflated layout;
     * it is only read once, when the ad is registered at the end of initView.
     */
    private ViewBinder.Builder binderBuilder;
    private ImageView iconView;
    private TextView titleText, descText;
    private TextView dialogButton;
    private RatioFrameLayout mediaContainer;

    private ImageView closeView;
    private ViewGroup rootView;

    /**
     * True once displayable media is in place, either a network media view or a decoded big
     * picture. showAd stops early while it is false, and each path that clears it in initView or
     * showBigImage also reports openFail.
     */
    private boolean canShow;
    /**
     * Set by showAd even when it returns early, so an image that finishes loading later can start
     * the deferred showAd itself; closeAd clears it.
     */
    private boolean doShowed;
    /**
     * Normalized in initView to the range 0..6, with any other value falling back to 0; the sizing
     * branches in showAd rely on that range.
     */
    private int substyle;
    private Bitmap bgBitmap;
    private int layoutRes;
    /**
     * Screen size in pixels, captured once in initView; showAd uses it to clamp the ad box, and
     * substyle 1 uses it as the full-screen size.
     */
    private int screenWidth, screenHeight;
    /**
     * Ad box geometry parsed from the ad parameters in showAd, possibly adjusted there, then
     * written back to those parameters.
     */
    private int width, height;
    private int leftMargin, topMargin;
    private LinearLayout logoView;
    /**
     * Container from the latest showAd call, kept so the deferred showAd from showBigImage can
     * reuse it.
     */
    private ADContainer adContainer;

    public NewNativeMsgView(@NonNull Context context, @NonNull NativeAdData data) {
        super(context, data);
    }

    /**
     * Returns the close-button delay in milliseconds from "xdelay". A negative value becomes 1000,
     * while 0 is returned as is and makes showAd reveal the close button at once.
     */
    private int getDelay(final ADParam adParam){
        int xdelay = adParam.getIntValue("xdelay");
        if (xdelay<0){
            xdelay = 1000;
        }
        return xdelay;
    }

    /**
     * 创建背景图，bitmap为null时使用半透明背景色
     */
    private ImageView createBgImage(Context context, Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ScaleType.CENTER_CROP);
        imageView.setTag("bgImage");

        if (bitmap!=null){
            imageView.setImageBitmap(bitmap);
        }else{
            // With no bitmap, a translucent black fill stands in so the area behind the picture is
            // not left bare.
            imageView.setBackgroundColor(Color.parseColor("#80000000"));
        }

        return imageView;
    }

    /**
     * 显示大图
     *
     * @param parent  大图容器
     * @param picture 大图bitmap
     */
    private void showBigImage(final RatioFrameLayout parent, final Bitmap picture) {
        // A null picture marks the ad as not showable and reports -13, so any pending or later
        // showAd stops at its canShow check.
        if (picture == null) {
            LogUtil.i("NewNativeMsgView", "load img failed: bitmap is null");
            canShow = false;
            adParam.openFail("-13","");
        } else {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ScaleType.FIT_CENTER);
            imageView.setImageBitmap(picture);
            imageView.setId(R.id.img_big);

            int bmpWidth = picture.getWidth();
            int bmpHeight = picture.getHeight();

            FrameLayout.LayoutParams mediaLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mediaLP.gravity = Gravity.CENTER;
            // 大图小于150直接在窗口居中显示
            if (bmpWidth < 150 || bmpHeight < 150) {
                // Example: a 120x300 picture keeps its own 120x300 size centered in the container,
                // while a 600x400 picture gets a full-size view and FIT_CENTER scales it.
                mediaLP.width = bmpWidth;
                mediaLP.height = bmpHeight;
            }
            LogUtil.i("NewNativeMsgView", "substyle=" + substyle + " -- Ratio=" + parent.getRatio());
            // The background uses its own mutable RGB_565 copy of the picture, which is what
            // closeAd later recycles through bgBitmap.
            bgBitmap = picture.copy(Bitmap.Config.RGB_565, true);
            setMediaBackground(parent, bgBitmap);
            // The picture is added after setMediaBackground so it is stacked above the background
            // and blur layers in the FrameLayout.
            parent.addView(imageView, mediaLP);
            setGGLogo(logoView);
            canShow = true;
            LogUtil.i("NewNativeMsgView", "setImageToView -- showAd -- doShowed:"+doShowed + " -- canShow:"+canShow);
            // If showAd already ran and returned early because the picture was still loading, this
            // reruns it with the saved parameters and container to complete the show.
            if (doShowed){
                showAd(adParam,adContainer);
            }
        }
    }

    /**
     * 加载图片bitmap
     *
     * @param url  图片资源链接
     * @param pictureBitmapListener 加载图片回调
     */
    private void loadPicture(String url, PictureBitmapListener pictureBitmapListener) {
        NewPictureLoader.getInstance().downPictureBitmap(getContext(), url, pictureBitmapListener);
    }

    /**
     * 设置媒体背景
     * 1、bitmap不为null时用它作背景图并叠加模糊层
     * 2、否则按大图链接加载背景图并叠加模糊层
     * 3、无链接或加载失败时使用半透明背景色
     *
     * @param parent   媒体背景容器
     */
    private void setMediaBackground(final RatioFrameLayout parent,Bitmap bitmap) {
        // Layer order matters here: the background image goes in first and the blur drawable over
        // it, so whatever the caller adds afterwards sits on top of both.
        if (bitmap!=null){
            ImageView bgImage =  createBgImage(getContext(),bitmap);
            parent.addView(bgImage,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            //添加模糊背景
            ImageView blurImage = new ImageView(getContext());
            blurImage.setScaleType(ScaleType.FIT_XY);
            blurImage.setImageResource(R.drawable.blur);
            parent.addView(blurImage,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }else{
            String imgUrl = getImageUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                // With a link, the placeholder and blur are added synchronously, which fixes the
                // layer order before the asynchronous load; the callback only swaps the bitmap
                // into the existing placeholder.
                final ImageView bgImage =  createBgImage(getContext(),null);
                FrameLayout.LayoutParams bgLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                bgLP.gravity = Gravity.CENTER;
                parent.addView(bgImage,bgLP);

                //添加模糊背景
                ImageView blurImage = new ImageView(getContext());
                blurImage.setScaleType(ScaleType.FIT_XY);
                blurImage.setImageResource(R.drawable.blur);
                parent.addView(blurImage,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                loadPicture(imgUrl, new PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if (bitmap != null) {
                            LogUtil.i("NewNativeMsgView", "load bgimg Success");
                            // The loaded bitmap becomes bgBitmap, so closeAd recycles it as well.
                            bgBitmap = bitmap;
                            bgImage.setImageBitmap(bgBitmap);
                        } else {
                            LogUtil.i("NewNativeMsgView", "load bgimg failed: bitmap is null");
                            // On a null result or a failed load, the whole container is tinted
                            // instead, and the placeholder keeps its own translucent fill.
                            parent.setBackgroundColor(Color.parseColor("#80000000"));
                        }
                    }

                    @Override
                    public void onLoadFail(String url, String msg) {
                        LogUtil.i("NewNativeMsgView", "load bgimg failed: " + msg);
                        parent.setBackgroundColor(Color.parseColor("#80000000"));
                    }
                });
            } else {
                parent.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i("NewNativeMsgView", "setMediaBG end");
    }

    @Override
    protected void initView() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // 获取样式ID
        substyle = adParam.getSubstyle();
        // Each substyle from 0 to 6 has its own layout. The default branch resets substyle so that
        // later code sees 0.
        switch (substyle) {
            case 0:
                layoutRes = R.layout.native_msg_dialog0;
                break;

            case 1:
                layoutRes = R.layout.native_msg_dialog1;
                break;
            case 2:
                layoutRes = R.layout.native_msg_dialog2;
                break;
            case 3:
                layoutRes = R.layout.native_msg_dialog3;
                break;
            case 4:
                layoutRes = R.layout.native_msg_dialog4;
                break;
            case 5:
                layoutRes = R.layout.native_msg_dialog5;
                break;
            case 6:
                layoutRes = R.layout.native_msg_dialog6;
                break;
            default:
                layoutRes = R.layout.native_msg_dialog0;
                substyle = 0;
                break;
        }
        // 屏幕宽高
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        //初始化容器
        List<View> clickViews = new ArrayList<>();
        // 加载布局
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(layoutRes, null);
        // 初始化view
        closeView = rootView.findViewById(R.id.close_view);
        // closeView and mediaContainer are dereferenced without checks, so every layout must
        // provide them. The description, button, icon, title and logo views are optional and are
        // null-checked below.
        mediaContainer = rootView.findViewById(R.id.fl_mediaViewContainer);
        descText = rootView.findViewById(R.id.desc_text);
        dialogButton = rootView.findViewById(R.id.dialog_btn);
        iconView = rootView.findViewById(R.id.img_icon);
        titleText = rootView.findViewById(R.id.title_text);
        logoView = rootView.findViewById(R.id.logo_view);

        // The binder always names the media container and the logo view. Icon, title, description
        // and call-to-action ids are added below only when those views exist.
        binderBuilder = new ViewBinder.Builder(rootView)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view);
        if (iconView != null) {
            binderBuilder.iconImageId(iconView.getId());
        }
        mediaContainer.setScreenOrientation(1);

        // dialog_layout is always a click view; the media view and the button are added to the
        // list when present.
        clickViews.add(rootView.findViewById(R.id.dialog_layout));
        // mediaView不为null时使用媒体视图填充
        View mediaView = nativeData.getMediaView();
        // A network media view makes the ad showable at once. It is first detached from any
        // earlier parent, since a view can have only one parent and addView would otherwise throw.
        // Its background comes from the preloaded big bitmap if there is one, otherwise from the
        // picture link or a translucent fill.
        if (mediaView != null) {// 判断是否有素材可以显示
            canShow = true;
            // 除去父亲接管
            if (mediaView.getParent() != null) {
                ((ViewGroup) (mediaView.getParent())).removeView(mediaView);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            setMediaBackground(mediaContainer,nativeData.getBigBitmap());
            mediaContainer.addView(mediaView, params);
            //添加广告标识
            setGGLogo(logoView);
            clickViews.add(mediaView);

        } else {// mediaView为null填充默认素材
            // Picture path: a decoded big bitmap is shown synchronously; otherwise the link is
            // loaded asynchronously and showBigImage runs in the callback; with neither, the ad
            // fails with -12.
            String imgUrl = getImageUrl();
            // 大图片不为null
            if (nativeData.getBigBitmap() != null) {
                // 显示大图
                showBigImage(mediaContainer, nativeData.getBigBitmap());
            } else {
                // 判断是否有大图链接
                if (!TextUtils.isEmpty(imgUrl)) {
                    // 加载大图
                    loadPicture(imgUrl, new PictureBitmapListener() {
                        @Override
                        public void onLoadSuccess(String url, Bitmap bitmap) {
                            LogUtil.i("NewNativeMsgView", "load img Success url:" + url);
                            // 保存大图
                            nativeData.setBigBitmap(bitmap);

                            showBigImage(mediaContainer, bitmap);
                        }

                        @Override
                        public void onLoadFail(String url, String msg) {
                            LogUtil.i("NewNativeMsgView", "load img failed: " + msg + " -- url:" + url);
                            canShow = false;
                            adParam.openFail("-13",msg,"","");
                        }
                    });
                } else {
                    canShow = false;
                    adParam.openFail("-12","image url is null","","");
                }
            }
        }

        // icon 控件存在且有图标链接时加载图标
        if (iconView != null && !TextUtils.isEmpty(nativeData.getIconUrl())) {
            // 加载小图片
            loadPicture(nativeData.getIconUrl(), new PictureBitmapListener() {

                @Override
                public void onLoadSuccess(String url, Bitmap bitmap) {
                    // 重新绑定图片赋值
                    iconBitmap = bitmap;
                    iconView.setImageBitmap(iconBitmap);
                }

                // A failed icon load leaves the icon view as it was inflated.
                @Override
                public void onLoadFail(String url, String msg) {
                    // 失败了
                }
            });
        }
        // 标题赋值
        String title = !TextUtils.isEmpty(nativeData.getTitle()) ? nativeData.getTitle() : "猜你喜欢";
        // The title and button label fall back to fixed defaults, so neither is ever empty, while
        // the description falls back to an empty string.
        String desc = !TextUtils.isEmpty(nativeData.getDesc()) ? nativeData.getDesc() : "";
        String buttonTxt = !TextUtils.isEmpty(nativeData.getButtonText()) ? nativeData.getButtonText() : "点击查看";

        if (titleText != null) {
            titleText.setText(title);
            binderBuilder.titleId(titleText.getId());
        }
        // 描述赋值
        if (!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(title)) {
            // Because title is never empty, this branch always runs. descText, when present, shows
            // the description, or the title when there is no description.
            title = !TextUtils.isEmpty(desc) ? desc : title;
            if (descText != null) {
                descText.setVisibility(VISIBLE);
                descText.setText(title);
                binderBuilder.descId(descText.getId());
            }
        }
        if (dialogButton != null) {
            clickViews.add(dialogButton);
            dialogButton.setText(buttonTxt);
            binderBuilder.callToActionId(R.id.dialog_btn);
        }
        // Setting a listener, even an empty one, makes this view clickable, so taps on its area
        // are consumed here.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // 关闭
        closeView.setVisibility(INVISIBLE);
        // The close button starts invisible, and showAd reveals it after the xdelay interval.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

        // The button label tracks the download, for example 下载42% at 42 percent. The installed,
        // finished and failed states change it only when the ad supplied its own button text, and
        // a failed download restores that text.
        nativeData.setDownloadListener(new DownloadListener() {
            @Override
            public void appInstalled() {
                if (!TextUtils.isEmpty(nativeData.getButtonText()) && dialogButton != null) {
                    dialogButton.setText("点击打开");
                }
            }

            @Override
            public void downloadActive(int progress) {
                if (dialogButton != null) {
                    dialogButton.setText("下载" + progress + "%");
                }
            }

            @Override
            public void downloadFailed(int code, String msg) {
                if (!TextUtils.isEmpty(nativeData.getButtonText()) && dialogButton != null) {
                    dialogButton.setText(nativeData.getButtonText());
                }
            }

            @Override
            public void downloadFinished() {
                if (!TextUtils.isEmpty(nativeData.getButtonText()) && dialogButton != null) {
                    dialogButton.setText("点击安装");
                }
            }
        });

        // 添加广告布局
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // addView assigns params to rootView, so rootView.getLayoutParams() in the second
        // registerView call returns them.
        addView(rootView, params);
        // The ad is registered twice with the same click views, once through the built binder and
        // once with the root view.
        if (binderBuilder != null) {
            // 绑定广告
            nativeData.registerView(binderBuilder.build(), clickViews, params);
        }
        nativeData.registerView(rootView, clickViews, rootView.getLayoutParams());
    }

    @Override
    public void closeAd() {
        LogUtil.e("NewNativeMsgView", "closeAd id=" + adParam.getId());
        // doShowed is cleared first, so a picture that finishes loading after closing does not
        // trigger showAd.
        doShowed = false;
        super.closeAd();

        // The null and isRecycled checks make repeated closeAd calls harmless.
        if (bgBitmap!=null && !bgBitmap.isRecycled()){
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    @Override
    public void showAd(ADParam adParam, ADContainer container) {
        // doShowed, adContainer and adParam are stored before the canShow check, so the deferred
        // call from showBigImage has what it needs.
        super.showAd(adParam, container);
        adContainer = container;
        doShowed = true;
        this.adParam = adParam;
        if (!canShow){
            return;
        }
        // A view that is already attached to a parent is not shown again.
        if (this.getParent() != null) {
            LogUtil.e("NewNativeMsgView", "不知道从哪里来的parent：" + this);
            return;
        }

        try {

            LogUtil.i("NewNativeMsgView", "showAd id=" + adParam.getId());

            // Non-numeric or missing values throw NumberFormatException; the catch below logs it
            // and reports openFail -19.
            width = Integer.parseInt(this.adParam.getValue("width"));
            height = Integer.parseInt(this.adParam.getValue("height"));
            leftMargin = Integer.parseInt(this.adParam.getValue("x"));
            topMargin = Integer.parseInt(this.adParam.getValue("y"));
            // This compares width, not height, with the space below y. Example: screenHeight 1920,
            // y 1500, width 600 gives width 420, and it is centered horizontally, so on a 1080 px
            // screen leftMargin becomes 330. A y below the screen fails with -19.
            if (width + topMargin > screenHeight && topMargin <= screenHeight) {
                width = screenHeight - topMargin;
                leftMargin = (screenWidth - width) / 2;
            }else if (topMargin > screenHeight){
                this.adParam.openFail("-19","y值大于屏幕高","","");
                return;
            }
            // A height of 0 means 16:9 from the width, so a width of 640 gives a height of 360.
            if (height==0){
                height = width * 9/16;
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.topMargin = topMargin;
            layoutParams.leftMargin = leftMargin;

            // 样式4~6按广告尺寸调整按钮和字体
            if (substyle > 3 && substyle < 7) {
                // The button width and height start from the layout's values, and each substyle
                // overrides only some of them. With substyles 4 and 6, a width of 700 gives a
                // button 300 wide and 133 high. Substyle 5 keeps the layout width and uses
                // height/6, so a height of 600 gives 100.
                ViewGroup.LayoutParams btnLayoutParams = dialogButton.getLayoutParams();
                int btnWidth = btnLayoutParams.width;
                int btnHeight = btnLayoutParams.height;

                switch (substyle){
                    case 4:
                        btnWidth = width*3/7;
                        btnHeight = btnWidth*4/9;
                        break;
                    case 5:
                        btnHeight = height/6;
                        break;
                    case 6:
                        btnWidth = width*3/7;
                        btnHeight = btnWidth*4/9;
                        try {
                            // The cast assumes the media container sits in a LinearLayout; if
                            // anything fails, the error is only printed and the margin stays
                            // unchanged. The top margin is height/20, so a height of 600 gives 30
                            // px.
                            LinearLayout.LayoutParams mediaParams = (LinearLayout.LayoutParams) mediaContainer.getLayoutParams();
                            mediaParams.topMargin = height / 20;
                            mediaContainer.setLayoutParams(mediaParams);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }
                //调整按钮高度
                if (btnLayoutParams.height > btnHeight) {
                    // The button height only ever shrinks to the computed value. A smaller layout
                    // height stays, including WRAP_CONTENT and MATCH_PARENT, which are negative
                    // constants.
                    btnLayoutParams.height = btnHeight;
                }
                btnLayoutParams.width = btnWidth;
                //调整按钮字体大小
                float btnTextSize = DipUtils.px2dip(getContext(), btnLayoutParams.height*2 / 5);//字体高度为按钮的2/5
                // The button text is 2/5 of the button height converted by px2dip and capped at
                // 18. The description uses the uncapped value, and the title uses it plus 5.
                dialogButton.setTextSize((btnTextSize>18)?18:btnTextSize);
                dialogButton.setLayoutParams(btnLayoutParams);
                //调整广告描述字体大小
                descText.setTextSize(btnTextSize);
                //调整广告标题字体大小
                TextView adTitle = rootView.findViewById(R.id.title_text);
                if (adTitle!=null) {
                    adTitle.setTextSize(btnTextSize + 5);
                }

            }else if(substyle==1){
                // Substyle 1 ignores the requested box and fills the container. It writes the
                // screen size and zero offsets back into the fields, so the stored values match,
                // and fixes the media ratio at 16:9.
                layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                layoutParams.topMargin = 0;
                layoutParams.leftMargin = 0;
                width = screenWidth;
                height = screenHeight;
                leftMargin = 0;
                topMargin = 0;

                mediaContainer.setRatio(16/9f);
            }else if(substyle==2){
                // 样式2不做调整
            }else if(substyle==3){
                if (titleText!=null){
                    // Sizes scale against a 720 px reference width. At 720, the title is 40 px,
                    // the description 33 px and the button 360x132 px; at 360 they roughly halve.
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*40/720);
                }
                if (descText!=null){
                    descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*33/720);
                }
                if (dialogButton!=null){
                    ViewGroup.LayoutParams btnLayoutParams = dialogButton.getLayoutParams();
                    btnLayoutParams.width = width/2;
                    btnLayoutParams.height = width*110/598;
                    dialogButton.setTextSize(DipUtils.px2dip(getContext(), width * 110f / 598f) * 4 / 10);//字体高度为按钮的4/10
                    dialogButton.setLayoutParams(btnLayoutParams);
                }
                // The animated border is loaded into gif_image with Glide, so this substyle's
                // layout must contain that view.
                ImageView gifView = rootView.findViewById(R.id.gif_image);
                Glide.with(getContext()).load(R.drawable.native_msg_gif_border).into(gifView);
            }else{
                if (titleText!=null){
                    // Only substyle 0 reaches this branch, because initView normalizes the range.
                    // At a 720 px width the title is 30 px, and the description and button are
                    // sized as in substyle 3.
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*30/720);
                }
                if (descText!=null){
                    descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*33/720);
                }
                if (iconView!=null){
                    ViewGroup.LayoutParams iconParams = iconView.getLayoutParams();
                    // The icon is square and sized as width*54/720, so a 720 px width gives 54 px.
                    iconParams.width = width*18*3/720;
                    iconParams.height = iconParams.width;
                    iconView.setLayoutParams(iconParams);
                }
                if (dialogButton!=null){
                    ViewGroup.LayoutParams btnLayoutParams = dialogButton.getLayoutParams();
                    btnLayoutParams.width = width/2;
                    btnLayoutParams.height = width*110/598;
                    dialogButton.setTextSize(DipUtils.px2dip(getContext(), width * 110f / 598f) * 4 / 10);//字体高度为按钮的4/10
                    dialogButton.setLayoutParams(btnLayoutParams);
                }
                ImageView gifView = rootView.findViewById(R.id.gif_image);
                Glide.with(getContext()).load(R.drawable.native_msg_gif_border).into(gifView);
            }
            // The adjusted geometry is written back to adParam, so the stored width, height, x and
            // y match the values actually applied.
            this.setLayoutParams(layoutParams);
            this.adParam.setValue("width", width+"");
            this.adParam.setValue("height", height+"");
            this.adParam.setValue("x", leftMargin+"");
            this.adParam.setValue("y", topMargin+"");
            // Handler() with no arguments posts to the calling thread's looper, which is where the
            // close button is revealed after the delay.
            int delay = getDelay(adParam);
            if (delay > 0){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeView.setVisibility(View.VISIBLE);
                    }
                },delay);
            }else{
                closeView.setVisibility(View.VISIBLE);
            }
            // If any exception is thrown in this block, including from a malformed number or a
            // missing view, the catch reports -19 with the exception text.
            adParam.onADShow();
            this.adParam.openSuccess();
            addToContainer(container, "msg");
        } catch (Exception e) {
            LogUtil.e("NewNativeMsgView", "showAd id=" + this.adParam.getId() + " error", e);
            this.adParam.openFail("-19", String.valueOf(e), "", "");
        }
    }

    public interface OnCloseListener {
        public void onClose(View v);
    }

}
