/*
 * Lists VideoModel entries as rows with name, size, duration, thumbnail and an optional more
 * button, and uses a native ad layout at every seventh position starting at 1. Ads come from
 * NativeAdProvider's list, read once in the constructor. Ad rows use AdHolder, a subclass of
 * VideoHolder, so every row goes through the same bindHolder and click handling. Positions
 * reported to the VideoActionListener are therefore direct indexes into the videos list.
 */
package com.zenvovan.editor.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.NativeAdProvider;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zenvovan.editor.model.VideoModel;
import com.zenvovan.editor.utils.ActivityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import videocut.trim.mixer.R;

public class VideoAdapter extends RecyclerView.Adapter {
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_AD = 1;
    private VideoActionListener actionListener;
    private Context context;
    private List<VideoModel> videos;
    /**
     * Decides whether each row's more button is shown or removed from the layout.
     */
    private boolean showMore;
    private List<UnifiedNativeAd> nativeAds;

    public VideoAdapter(List<VideoModel> videos, VideoActionListener actionListener, Context context, boolean showMore) {
        this.videos = videos;
        this.actionListener = actionListener;
        this.context = context;
        this.showMore = showMore;
        nativeAds = NativeAdProvider.getInstance().getNativeAds();
    }

    /**
     * Positions 1, 8, 15 and so on get the ad type, because each leaves a remainder of 1 when
     * divided by 7; all other positions are video rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position % 7 == 1 ? TYPE_AD : TYPE_VIDEO;
    }

    /**
     * Keeps the caller's list object, not a copy, and redraws every row.
     */
    public void setVideos(List<VideoModel> videos) {
        this.videos = new ArrayList<>();
        this.videos = videos;
        notifyDataSetChanged();
    }

    @NonNull
    public VideoHolder createHolder(@NonNull ViewGroup viewGroup, int i) {
        // The ad layout must also contain the video row's views. AdHolder runs the VideoHolder
        // constructor, which looks those views up and sets a listener on the more button.
        if (i == TYPE_AD) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_ad, viewGroup, false);
            return new AdHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video, viewGroup, false);
            return new VideoHolder(view);
        }
    }

    public void bindHolder(@NonNull VideoHolder holder, int position) {
        // With no ads loaded, an ad row stays as inflated and only the video fields below are
        // filled.
        if (getItemViewType(position) == TYPE_AD && !nativeAds.isEmpty()) {
            // Ads cycle by position: with 3 ads, position 8 gets ad 8 % 3 = 2 and position 15 gets
            // ad 0.
            bindAdView(nativeAds.get(position % nativeAds.size()), ((AdHolder) holder).adView);
        }

        // Ad rows also take videos.get(position), so an ad position still uses one video entry and
        // indexes are never shifted; getItemCount is the video count alone.
        VideoModel model = videos.get(position);
        holder.titleText.setText(new File(model.getPath()).getName());
        // The duration string must parse as a long, or binding throws NumberFormatException.
        holder.timeText.setText(ActivityUtils.formatSize(model.getSize()) + "     " + ActivityUtils.formatDuration(Long.parseLong(model.getDuration())));
        Glide.with(context).load(Uri.fromFile(new File(model.getPath()))).into(holder.thumbImage);
        if (showMore) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((VideoHolder) holder, position);
    }

    /**
     * Registers each asset view with the UnifiedNativeAdView and fills it from the ad, then hands
     * over the ad itself last with setNativeAd.
     */
    private void bindAdView(UnifiedNativeAd nativeAd,
                            UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image image = nativeAd.getIcon();
        // With no icon, the image is cleared but its visibility is left as it was.
        if (image == null) {
            ((ImageView) adView.getIconView()).setImageBitmap(null);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(image.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // When there is no star rating, the advertiser name takes its place, or its space is kept
        // empty with INVISIBLE. When a rating exists, the advertiser view is left untouched.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    public interface VideoActionListener {
        void onVideoClick(int position);

        boolean onVideoLongClick(int position);

        void onMoreClick(int position);
    }

    /**
     * The click, long click and more button listeners are set once per holder and read the adapter
     * position when they fire.
     */
    public class VideoHolder extends RecyclerView.ViewHolder {
        private ImageView thumbImage;
        private ImageView moreButton;
        private TextView titleText;
        private TextView timeText;
        private CheckBox checkBox;

        public VideoHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_name);
            timeText = view.findViewById(R.id.tv_time);
            thumbImage = view.findViewById(R.id.iv_thumb);
            moreButton = view.findViewById(R.id.iv_more);
            view.setOnClickListener(v -> onItemClicked(v));
            view.setOnLongClickListener(v -> onItemLongClicked(v));
            moreButton.setOnClickListener(v -> onMoreClicked(v));
        }

        private void onItemClicked(View view) {
            actionListener.onVideoClick(getAdapterPosition());
        }

        /**
         * The listener's result decides whether the long click is consumed.
         */
        private boolean onItemLongClicked(View view) {
            return actionListener.onVideoLongClick(getAdapterPosition());
        }


        private void onMoreClicked(View view) {
            actionListener.onMoreClick(getAdapterPosition());
        }
    }

    /**
     * Shares every VideoHolder view and listener and adds the native ad container.
     */
    class AdHolder extends VideoHolder {
        UnifiedNativeAdView adView;

        AdHolder(@NonNull View view) {
            super(view);
            adView = view.findViewById(R.id.ad_view);
        }
    }
}
