/*
 * Turns one KsNativeAd into an inflated Android item view in one of three layouts: single image,
 * three-image group, or video. Each public builder inflates its layout and wraps it in a holder
 * that looks up the child views by id. It may center the SDK's rotate view in the video container,
 * then calls bindCommonData. That method registers the clickable views with the SDK and fills in
 * source, icon, title, description and button text; for interaction type 1 it also attaches a
 * download listener that rewrites the button as download state changes. Click, show and
 * video-error callbacks are forwarded to an optional KSMixNativeAdInteractionListener, and images
 * are fetched through Glide.
 */
package com.kc.openset.advertisers.ks;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsApkDownloadListener;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless helper: every member is static and each call builds a fresh view and holder, so
 * nothing is shared between ads except the log tag.
 */
public class KSMixAdViewUtil {
    private static final String TAG = "KSMixAdViewUtil";

    /**
     * Inflates with a null parent, so the returned view has no layout params from a container yet
     * and the caller must add it somewhere. Only the first image of the ad is shown; a null or
     * empty image list leaves the image view as the layout defines it.
     */
    public static View getSingleImageItemView(final Activity activity, final KsNativeAd ad, final KSMixNativeAdInteractionListener adInteractionListener) {
        View adView = LayoutInflater.from(activity).inflate(R.layout.oset_ks_native_item_single_image, null, false);
        AdSingleImageViewHolder adSingleImageViewHolder = new AdSingleImageViewHolder(adView, activity);

        //添加旋转样式view
        if (ad.enableRotate()) {
            // The rotate view is requested only when enableRotate() is true, and a null result is
            // skipped so nothing is added.
            View rotateView = ad.getRotateView(activity);
            if (rotateView != null) {
                FrameLayout.LayoutParams rotateLayoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                rotateLayoutParams.gravity = Gravity.CENTER;
                adSingleImageViewHolder.mAdVideoContainer.addView(rotateView, rotateLayoutParams);
            }
        }
        // Binding happens before the main image loads, so click registration does not depend on
        // the Glide request finishing.
        bindCommonData(activity, (ViewGroup) adView, adSingleImageViewHolder, ad, adInteractionListener);

        if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
            KsImage image = ad.getImageList().get(0);
            if (image != null && image.isValid()) {
                loadImage(activity, image.getImageUrl(), adSingleImageViewHolder.mAdImage);
            }
        }
        return adView;
    }

    /**
     * Same flow as the single-image builder, except up to three images are spread over the left,
     * middle and right slots.
     */
    public static View getGroupImageItemView(final Activity activity, final KsNativeAd ad, final KSMixNativeAdInteractionListener adInteractionListener) {
        View adView = LayoutInflater.from(activity).inflate(R.layout.oset_ks_native_item_group_image, null, false);
        AdGroupImageViewHolder adGroupImageViewHolder = new AdGroupImageViewHolder(adView, activity);
        //添加旋转样式view
        if (ad.enableRotate()) {
            View rotateView = ad.getRotateView(activity);
            if (rotateView != null) {
                FrameLayout.LayoutParams rotateLayoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                rotateLayoutParams.gravity = Gravity.CENTER;
                adGroupImageViewHolder.mAdVideoContainer.addView(rotateView, rotateLayoutParams);
            }
        }
        bindCommonData(activity, (ViewGroup) adView, adGroupImageViewHolder, ad, adInteractionListener);

        List<KsImage> imageList = ad.getImageList();
        if (imageList != null && !imageList.isEmpty()) {
            // Index picks the slot and anything past index 2 is ignored. For example, with four
            // images where the second is invalid, left gets image 0, middle keeps its layout
            // content, right gets image 2, and image 3 is dropped.
            for (int i = 0; i < imageList.size(); i++) {
                KsImage image = ad.getImageList().get(i);
                if (image != null && image.isValid()) {
                    if (i == 0) {
                        loadImage(activity, image.getImageUrl(), adGroupImageViewHolder.mAdImageLeft);
                    } else if (i == 1) {
                        loadImage(activity, image.getImageUrl(), adGroupImageViewHolder.mAdImageMid);
                    } else if (i == 2) {
                        loadImage(activity, image.getImageUrl(), adGroupImageViewHolder.mAdImageRight);
                    }
                }
            }
        }
        return adView;
    }

    /**
     * The video player listener is set before the video view is requested, so errors during early
     * playback reach the interaction listener.
     */
    public static View getVideoItemView(final Activity activity, final KsNativeAd ad, final KSMixNativeAdInteractionListener adInteractionListener) {
        View adView = LayoutInflater.from(activity).inflate(R.layout.oset_ks_native_item_video, null, false);
        AdVideoViewHolder adVideoViewHolder = new AdVideoViewHolder(adView, activity);
        ad.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
            @Override
            public void onVideoPlayStart() {

            }

            @Override
            public void onVideoPlayPause() {

            }

            @Override
            public void onVideoPlayResume() {

            }

            @Override
            public void onVideoPlayComplete() {

            }

            @Override
            public void onVideoPlayError(int what, int extra) {
                // The listener may be null; each forwarding callback here checks it first.
                if (adInteractionListener!=null){
                    // The SDK's two error ints are joined into the message, e.g. what=1 and
                    // extra=-5 give "1, -5", while the code is always the fixed string "70031".
                    adInteractionListener.onAdShowFail(String.valueOf(70031),what+", "+extra);
                }
            }

            @Override
            public void onVideoPlayReady() {

            }
        });
        // Sound is enabled, and the auto-play type is passed through to the SDK config as the
        // value 1.
        View videoView = ad.getVideoView(activity, new KsAdVideoPlayConfig.Builder()
                .videoSoundEnable(true)
                .videoAutoPlayType(1)
                .build());
        // Android throws if a view that already has a parent is added again, so the video view is
        // attached only when it is free. The container is cleared first so the video view becomes
        // its first child.
        if (videoView != null && videoView.getParent() == null) {
            adVideoViewHolder.mAdVideoContainer.removeAllViews();
            adVideoViewHolder.mAdVideoContainer.addView(videoView);
        }

        //添加旋转样式view
        if (ad.enableRotate()) {
            View rotateView = ad.getRotateView(activity);
            if (rotateView != null) {
                FrameLayout.LayoutParams rotateLayoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                rotateLayoutParams.gravity = Gravity.CENTER;
                adVideoViewHolder.mAdVideoContainer.addView(rotateView, rotateLayoutParams);
            }
        }
        // Must run after the video view and rotate view are added, because bindCommonData
        // registers the container's child at index 0 as a click view.
        bindCommonData(activity, (ViewGroup) adView, adVideoViewHolder, ad, adInteractionListener);
        return adView;
    }

    /**
     * 绑定广告数据
     */
    private static void bindCommonData(final Activity activity, ViewGroup parentView, final AdBaseViewHolder adBaseViewHolder, final KsNativeAd ad, final KSMixNativeAdInteractionListener adInteractionListener) {
        //点击区域上报
        Map<View, Integer> clickViews = new HashMap<>();
        // Each entry maps a view to an int that is handed unchanged to registerViewForInteraction:
        // container, button, icon, image and video map to 1, title and description to 2. A HashMap
        // keeps only one value per view, so a view listed twice keeps the last value.
        clickViews.put(adBaseViewHolder.mAdContainer, 1);
        clickViews.put(adBaseViewHolder.mAdConvertBtn, 1);
        clickViews.put(adBaseViewHolder.mAdIcon, 1);
        clickViews.put(adBaseViewHolder.mAdName, 2);
        clickViews.put(adBaseViewHolder.mAdDesc, 2);
        // Only the single-image holder adds its image; group images are not registered
        // individually.
        if (adBaseViewHolder instanceof AdSingleImageViewHolder)
            clickViews.put(((AdSingleImageViewHolder) adBaseViewHolder).mAdImage, 1);
        // Uses child 0 of the video container, which is the video view when it was attached.
        // Otherwise it is whatever the container held, possibly the rotate view, or null.
        if (adBaseViewHolder instanceof AdVideoViewHolder)
            clickViews.put(((AdVideoViewHolder) adBaseViewHolder).mAdVideoContainer.getChildAt(0), 1);
        // Click and show events from the SDK are forwarded to the caller's listener. The
        // download-dialog callbacks only write debug logs.
        ad.registerViewForInteraction(activity, parentView, clickViews, new KsNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                if (adInteractionListener != null)
                    adInteractionListener.onAdClicked();
            }

            @Override
            public void onAdShow(KsNativeAd ksNativeAd) {
                if (adInteractionListener != null)
                    adInteractionListener.onAdShow();
            }

            @Override
            public void onDownloadTipsDialogShow() {
                Log.d(TAG, "广告展示下载合规弹窗: ");
            }

            @Override
            public void onDownloadTipsDialogDismiss() {
                Log.d(TAG, "广告关闭下载合规弹窗: ");
            }

            @Override
            public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                // Returns false and never calls the supplied click listener.
                return false;
            }
        });
        //广告来源说明
        String adSource = ad.getAdSource();
        // An empty or null source leaves the text view with its layout text instead of clearing
        // it.
        if (!TextUtils.isEmpty(adSource)) {
            adBaseViewHolder.mAdSourceDesc.setText(adSource);
        }

        String iconUrl = ad.getAppIconUrl();
        // Without an icon URL the icon is hidden with GONE, so it takes no space. The icon stays
        // registered as a click view either way.
        if (!TextUtils.isEmpty(iconUrl)) {
            //广告图标
            loadImage(activity, iconUrl, adBaseViewHolder.mAdIcon);
            adBaseViewHolder.mAdIcon.setVisibility(View.VISIBLE);
        } else {
            adBaseViewHolder.mAdIcon.setVisibility(View.GONE);
        }
        //广告标题：下载类为应用名，其余为商品名
        if (ad.getInteractionType() == 1) {
            // Interaction type 1 shows the app name as the title; any other type shows the product
            // name.
            adBaseViewHolder.mAdName.setText(ad.getAppName());
        } else {
            adBaseViewHolder.mAdName.setText(ad.getProductName());
        }
        adBaseViewHolder.mAdDesc.setText(ad.getAdDescription());
        //转化按钮文字
        adBaseViewHolder.mAdConvertBtn.setText(ad.getActionDescription());
        // Only interaction type 1 gets a download listener. For other types the button keeps the
        // action description set just above.
        if (ad.getInteractionType() == 1) {
            bindDownloadListener(adBaseViewHolder, ad);
        }
        //关闭按钮
        adBaseViewHolder.mDislikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the dislike button only logs the app name; the view is not removed and
                // no listener method is called.
                Log.d(TAG, "点击不喜欢广告" + ad.getAppName());
            }
        });
    }

    /**
     * 注册下载数据回调并绑定BaseViewHolder
     */
    private static void bindDownloadListener(final AdBaseViewHolder adBaseViewHolder, final KsNativeAd ad) {
        // Every callback writes only to the convert button, so its text always reflects the latest
        // download event. Idle and failure restore the action description.
        ad.setDownloadListener(new KsApkDownloadListener() {
            @Override
            public void onIdle() {
                adBaseViewHolder.mAdConvertBtn.setText(ad.getActionDescription());
            }

            @Override
            public void onDownloadStarted() {
                // When getMaterialType() returns 8, every state except idle and failure also keeps
                // the action description instead of the download-state text.
                if (ad.getMaterialType() == 8) {
                    adBaseViewHolder.mAdConvertBtn.setText(ad.getActionDescription());
                } else {
                    adBaseViewHolder.mAdConvertBtn.setText("开始下载");
                }
            }

            @Override
            public void onProgressUpdate(int progress) {
                if (ad.getMaterialType() == 8) {
                    adBaseViewHolder.mAdConvertBtn.setText(ad.getActionDescription());
                } else {
                    // Progress is shown as a fraction of 100, e.g. progress 45 gives "45/100".
                    adBaseViewHolder.mAdConvertBtn.setText(String.format("%s/100", progress));
                }
            }

            @Override
            public void onPaused(int progress) {
                if (ad.getMaterialType() == 8) {
                    adBaseViewHolder.mAdConvertBtn.setText(ad.getActionDescription());
                } else {
                    adBaseViewHolder.mAdConvertBtn.setText("恢复下载");
                }
            }

            @Override
            public void onDownloadFinished() {
                if (ad.getMaterialType() == 8) {
                    adBaseViewHolder.mAdConvertBtn.setText(ad.getActionDescription());
                } else {
                    adBaseViewHolder.mAdConvertBtn.setText("立即安装");
                }
            }

            @Override
            public void onInstalled() {
                if (ad.getMaterialType() == 8) {
                    adBaseViewHolder.mAdConvertBtn.setText(ad.getActionDescription());
                } else {
                    adBaseViewHolder.mAdConvertBtn.setText("立即打开");
                }
            }

            @Override
            public void onDownloadFailed() {
                adBaseViewHolder.mAdConvertBtn.setText(ad.getActionDescription());
            }
        });
    }

    /**
     * Any Exception thrown by the Glide call, or a missing Glide library, is logged and the image
     * view is left as it is, so building the ad view continues.
     */
    private static void loadImage(Activity activity, String url, final ImageView imageView) {
        try {
            Glide.with(activity).load(url).into(imageView);
        } catch (Exception | NoClassDefFoundError e) {
            Log.e(TAG, "loadImage: 找不到Glide库");
        }
    }

    /**
     * Holds the views common to all three layouts. Every lookup is by fixed id, so a layout
     * lacking an id leaves that field null, and later calls on it would throw.
     */
    private static class AdBaseViewHolder {

        ImageView mAdIcon;
        TextView mAdName;
        TextView mAdDesc;
        TextView mAdConvertBtn;
        ImageView mDislikeBtn;
        ImageView mAdLogoIcon;
        TextView mAdSourceDesc;
        ViewGroup mAdContainer;
        FrameLayout mAdVideoContainer;

        /**
         * The activity argument is accepted but not read here.
         */
        AdBaseViewHolder(View convertView, Activity activity) {
            mAdIcon = convertView.findViewById(R.id.oset_ks_app_icon);
            mAdName = convertView.findViewById(R.id.oset_ks_app_title);
            mAdDesc = convertView.findViewById(R.id.oset_ks_app_desc);
            mAdConvertBtn = convertView.findViewById(R.id.oset_ks_app_download_btn);
            mDislikeBtn = convertView.findViewById(R.id.oset_ks_ad_dislike);
            mAdLogoIcon = convertView.findViewById(R.id.oset_ks_ksad_logo_icon);
            mAdSourceDesc = convertView.findViewById(R.id.oset_ks_ksad_logo_text);
            mAdContainer = convertView.findViewById(R.id.oset_ks_ad_container);
            mAdVideoContainer = convertView.findViewById(R.id.oset_ks_video_container);
        }
    }

    /**
     * Adds the single large image view used by getSingleImageItemView and registered as a click
     * view.
     */
    private static class AdSingleImageViewHolder extends AdBaseViewHolder {
        ImageView mAdImage;

        AdSingleImageViewHolder(View adView, Activity activity) {
            super(adView, activity);
            mAdImage = adView.findViewById(R.id.oset_ks_ad_image);
        }
    }

    private static class AdGroupImageViewHolder extends AdBaseViewHolder {
        /**
         * Three image slots filled by list index 0, 1 and 2 in getGroupImageItemView.
         */
        ImageView mAdImageLeft, mAdImageMid, mAdImageRight;

        AdGroupImageViewHolder(View adView, Activity activity) {
            super(adView, activity);
            mAdImageLeft = adView.findViewById(R.id.oset_ks_ad_image_left);
            mAdImageMid = adView.findViewById(R.id.oset_ks_ad_image_mid);
            mAdImageRight = adView.findViewById(R.id.oset_ks_ad_image_right);
        }
    }

    /**
     * Needs no extra fields; the video goes into the inherited video container.
     */
    private static class AdVideoViewHolder extends AdBaseViewHolder {

        AdVideoViewHolder(View adView, Activity activity) {
            super(adView, activity);
        }
    }


    /**
     * Optional callback supplied by the caller; every call site checks it for null, so passing
     * null is allowed.
     */
    public interface KSMixNativeAdInteractionListener {
        public void onAdClicked();

        public void onAdShow();

        /**
         * Called only on a video playback error, with code "70031" and the SDK's two error ints as
         * the message.
         */
        public void onAdShowFail(String code, String msg);
    }


}
