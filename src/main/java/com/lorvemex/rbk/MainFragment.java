package com.lorvemex.rbk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.radiotazkiyah.channel.riss.R;

/**
 * The player page, page 0 of the pager. Its views are static, so MainActivity and MusicPlayer
 * reach them without a reference to the fragment; they belong to the last view created.
 */
public class MainFragment extends Fragment {

    private static ImageView loadingImage;
    private static ProgressBar bufferProgress;
    private static TextView statusText;
    private static AdView adView;
    private static boolean adLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        loadingImage = view.findViewById(R.id.loadingImage);
        bufferProgress = view.findViewById(R.id.bufferProgress);
        statusText = view.findViewById(R.id.radioStatus);
        adView = view.findViewById(R.id.adView);
        adLoaded = false;
        return view;
    }

    /**
     * Null until the page's view has been created.
     */
    public static ImageView getLoadingImage() {
        return loadingImage;
    }

    public static ProgressBar getBufferProgress() {
        return bufferProgress;
    }

    public static void setStatus(String status) {
        statusText.setText(status);
    }

    public static void loadAd() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLoaded = true;
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * True while the banner has an ad and is still shown.
     */
    public static boolean isAdLoaded() {
        return adLoaded && adView.getVisibility() == View.VISIBLE;
    }

    public static void hideAd() {
        adView.setVisibility(View.GONE);
    }
}
