/*
 * A RelativeLayout that shows one ad banner. onInit waits for a stored banner setting, then on the
 * next animation frame adds an invisible child layout and passes it to getBannerData.
 * getBannerData requests banner JSON through RetrofitService and takes one of three paths: a list
 * of items handed to MainAdapter when length exceeds one, an image-only banner when the first item
 * has no pcode, or a product banner with title, price, logo and image. Outcomes go to
 * FenneraSDK.mIBannerAdCallback, and the child layout is made visible only inside posted Runnables
 * that queue the image loads.
 */
package com.fennera.sdk;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fennera.manager.LogPrint;
import com.fennera.manager.RetrofitService;
import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three constructors cast the context to Activity, so a non-Activity context makes them throw
 * ClassCastException; only the AttributeSet constructor catches that and goes on with mActivity
 * left null.
 */
public class RectBannerView extends RelativeLayout {

    private final Context mContext;

    private ImageView mContentIv;
    private ImageView mMarkIv;
    private TextView mTitle;
    private TextView mPrice;

    /**
     * MainAdapter reads this list directly, and getBannerData appends to it when the response
     * reports more than one item.
     */
    private final ArrayList<AdItem> mAdItems = new ArrayList<AdItem>();
    /**
     * Only the Context constructor creates the adapter, which is why getBannerData checks it for
     * null before notifying.
     */
    private BaseAdapter mAdapter;
    private RequestManager mGlideRequestManager;

    /**
     * The product banner has two layouts, and one of them is picked at random each time a product
     * banner is built.
     */
    private final int[] Banner_Layout_ids = new int[]{R.layout.banner_sr_layout, R.layout.banner_sr_layout2};

    /**
     * Counts retries while the banner setting is missing. onInit uses it both as the retry cap and
     * as the multiplier for the retry delay.
     */
    private final AtomicInteger RetryCount = new AtomicInteger(0);

    private Activity mActivity;

    /**
     * Zero means no height was given. A positive value comes only from the LayoutParams
     * constructor and replaces the default banner height for the child layout.
     */
    private int mParentHeight = 0;

    /**
     * Constructor and Lifecycle
     */

    public RectBannerView(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;
        mGlideRequestManager = Glide.with(mActivity);
        mAdItems.clear();
        mAdapter = new MainAdapter(mContext, mAdItems);
        onInit();
    }

    public RectBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        try {
            mActivity = (Activity) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mGlideRequestManager = Glide.with(context);
        onInit();
    }

    public RectBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mActivity = (Activity) context;
        mGlideRequestManager = Glide.with(mActivity);
        onInit();
    }

    /**
     * The layoutParams are read only for their height and are not applied to this view.
     */
    public RectBannerView(Context context, RelativeLayout.LayoutParams layoutParams){
        super(context);
        mContext = context;
        mParentHeight = layoutParams.height;
        mActivity = (Activity) context;
        mGlideRequestManager = Glide.with(mActivity);
        onInit();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void onResume() {

    }

    public void onPause() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        LogPrint.d("hasWindowFocus = " + hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void onScreen() {

    }

    private void offScreen() {

    }

    private void unLock() {

    }

    /**
     * Polls until the banner setting is stored, then builds the container. Each miss schedules a
     * retry after 500 ms times the incremented count, so the delays run 500, 1000, up to 3000 ms.
     * After six retries the count reads 6, so the next call resets it to 0 and returns without
     * building anything.
     */
    private void onInit() {
        LogPrint.d("rectBanner onInit !!!!");

        if (RetryCount.get() > 5) {
            RetryCount.set(0);
            return;
        }

        String banner_s_value = SpManager.getString(getContext(), "Key.FENNERA_MEDIA_BANNER_S_VALUE");
        if (TextUtils.isEmpty(banner_s_value)) {
            LogPrint.d("fennera banner 설정값을 아직 받지못하여 재시도!!!");
            // A new Timer is made for each attempt. Cancelling it inside run lets its thread
            // finish, and onInit then runs again on that timer thread.
            final Timer retryTimer = new Timer();
            retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    retryTimer.cancel();
                    onInit();
                }
            }, 500 * RetryCount.incrementAndGet());
            return;
        } else {
            RetryCount.set(0);
        }
        // Without a network connection nothing is built and no retry is scheduled.
        if (Utils.isConnectNetwork(mContext)) {
            // Posting moves the view work onto the UI thread, because onInit can also be reached
            // from the Timer thread.
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    removeAllViews();
                    final RelativeLayout.LayoutParams subLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    final RelativeLayout subLayout = new RelativeLayout(mContext);
                    // A negative height means MATCH_PARENT or WRAP_CONTENT, and only then does the
                    // child get a fixed height. For example, an mParentHeight of 300 gives 300 px;
                    // otherwise the rect_banner_height dimension is used. A fixed height on this
                    // view leaves the child at WRAP_CONTENT.
                    if (getLayoutParams() != null && getLayoutParams().height < 0) {
                        if (mParentHeight > 0) {
                            subLayoutParam.height = mParentHeight;
                        } else {
                            subLayoutParam.height = (int) getResources().getDimension(R.dimen.rect_banner_height);
                        }
                    }
                    subLayout.setLayoutParams(subLayoutParam);
                    // getBannerData only starts the request, so the child is added here while it
                    // is still empty and invisible.
                    getBannerData(subLayout);
                    addView(subLayout);
                }
            });
        }
    }

    /**
     * Requests one banner using the stored au_id, us and s values plus fixed type and count
     * parameters, and fills mainLayout from the JSON reply. mainLayout stays hidden until a
     * rendering path posts its image load.
     */
    private void getBannerData(final RelativeLayout mainLayout) {
        Map<String, String> params = new HashMap<>();
        params.put("au_id", SpManager.getString(mContext, "Key.AUID"));
        params.put("us", SpManager.getString(mContext, "Key.FENNERA_MEDIA_US_VALUE"));
        params.put("s", SpManager.getString(mContext, "Key.FENNERA_MEDIA_BANNER_S_VALUE"));
        params.put("bntype", "99");
        params.put("cntsr", "1");
        params.put("cntad", "1");

        mainLayout.setVisibility(View.INVISIBLE);
        RetrofitService.api().CommonGetAPI(Url.API_MOBILE_BANNER, params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An unsuccessful or bodiless response falls through here with no callback, and
                // mainLayout stays invisible.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    try {
                        String body = response.body().string();
                        // A body containing this marker counts as no ad. The callback gets code -1
                        // and all children of this view are removed.
                        if (body.contains("userid=sampleuser01")) {
                            if (FenneraSDK.mIBannerAdCallback != null)
                                FenneraSDK.mIBannerAdCallback.onLoadedAdInfo(false, -1);
                            removeAllViews();
                        } else {
                            JSONObject obj = new JSONObject(body);

                            // Only the first client entry is read. Its length field, not the size
                            // of the data array, decides the branches below.
                            JSONObject jObj = obj.getJSONArray("client").getJSONObject(0);
                            JSONArray jArray = jObj.getJSONArray("data");

                            int length = jObj.getInt("length");
                            String adType = jObj.getString("target");

                            // With more than one item, each entry becomes an AdItem for the
                            // adapter. Nothing is inflated into mainLayout and no callback fires
                            // on this path.
                            if(length > 1){
                                for (int i = 0; i < length; ++i) {
                                    AdItem item = new AdItem(mContext, adType, jArray.getJSONObject(i));
                                    mAdItems.add(item);
                                }
                                if (mAdapter != null)
                                    mAdapter.notifyDataSetChanged();
                            } else {
                                try {
                                    final JSONObject item =  jArray.getJSONObject(0);
                                    final String pcode = item.optString("pcode");
                                    final String purl = item.optString("purl");
                                    // A missing or empty pcode selects the image-only path.
                                    if(TextUtils.isEmpty(pcode)){
                                        // 상품 코드가 없는 이미지 배너 처리
                                        final String imgArray[] = new String[]{item.optString("mimg_300_65"), item.optString("mimg_728_90") ,
                                                                               item.optString("mimg_960_100"), item.optString("mimg_300_100") ,
                                                                               item.optString("img")};
                                        // Tries the image fields in order and uses the first whose
                                        // text after the last dot is jpg, png or gif, then breaks.
                                        // For example, "a/b.png" gives "png". An empty field
                                        // yields an empty extension and is skipped. Index 4, the
                                        // plain img field, gets the square layout; earlier fields
                                        // use the portrait or landscape layout by the current
                                        // orientation.
                                        for ( int i =0 ; i < imgArray.length ; i++ ) {
                                            String ext = imgArray[i].substring( imgArray[i].lastIndexOf("." )+1);
                                            if (ext.equals("jpg") || ext.equals("png") || ext.equals("gif")) {
                                                final int finalI = i;
                                                if ( i == 4 ) {
                                                    inflate(mContext, R.layout.banner_ad_layout2, mainLayout);
                                                    mContentIv = mainLayout.findViewById(R.id.t_img);

                                                    // 네모배너 비율 - 이미지 너비를 레이아웃 높이에 맞춤
                                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentIv.getLayoutParams();
                                                    // Sets the image width to mainLayout's current
                                                    // height, so a 150 px tall layout gets a 150 px wide
                                                    // image.
                                                    params.width = mainLayout.getHeight();
                                                    mContentIv.setLayoutParams(params);

                                                    TextView comText = mainLayout.findViewById(R.id.c_text);
                                                    comText.setText(item.optString("desc_web"));

                                                    // The Glide load and the visibility change are
                                                    // posted so they run after mainLayout's pending
                                                    // layout pass.
                                                    mainLayout.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mGlideRequestManager.load(CommonUtils.urlProtocolCheck(imgArray[finalI]))
                                                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                                    .dontAnimate()
                                                                    .centerCrop()
                                                                    .into(mContentIv);
                                                            mainLayout.setVisibility(View.VISIBLE);
                                                        }
                                                    });

                                                }

                                                else if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                    inflate(mContext, R.layout.banner_ad_layout, mainLayout);
                                                    mContentIv = mainLayout.findViewById(R.id.t_img);
                                                    mainLayout.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mGlideRequestManager.load(CommonUtils.urlProtocolCheck(imgArray[finalI]))
                                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                            .dontAnimate()
                                                            .into(mContentIv);
                                                    mainLayout.setVisibility(View.VISIBLE);}
                                                 });}
                                                else{
                                                    inflate(mContext, R.layout.banner_ad_land_layout, mainLayout);
                                                    mContentIv = mainLayout.findViewById(R.id.t_img);

                                                    mainLayout.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mGlideRequestManager.load(CommonUtils.urlProtocolCheck(imgArray[finalI]))
                                                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                                    .dontAnimate()
                                                                    .into(mContentIv);
                                                            mainLayout.setVisibility(View.VISIBLE);
                                                        }
                                                    });
                                                }
                                                break;
                                            }
                                        }
                                        // No child means no field had a usable extension. The
                                        // callback gets -2, and the method returns before the
                                        // click listener and the success callback are set.
                                        if (mainLayout.getChildCount() == 0) {
                                            if (FenneraSDK.mIBannerAdCallback != null)
                                                FenneraSDK.mIBannerAdCallback.onLoadedAdInfo(false, -2);
                                            return;
                                        }
                                    }else{
                                        // 상품 코드가 있는 상품 배너 처리
                                        inflate(mContext, Banner_Layout_ids[new Random().nextInt(Banner_Layout_ids.length)], mainLayout);
                                        // These lookups assume both random layouts define the same
                                        // view ids.
                                        mContentIv = mainLayout.findViewById(R.id.t_img);
                                        mMarkIv = mainLayout.findViewById(R.id.mark_img);
                                        mTitle = mainLayout.findViewById(R.id.t_title);
                                        mPrice = mainLayout.findViewById(R.id.t_price);

                                        final String title = item.optString("pnm");
                                        final String price = item.optString("price");
                                        // The title is set on the first global layout. On API 16
                                        // and later the listener then removes itself; on older
                                        // versions it stays registered and sets the title again on
                                        // each layout.
                                        mTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                            public void onGlobalLayout() {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                                    mTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                mTitle.setText(title);

                                            }
                                        });

                                        // The price is formatted by TargetingUtils.getCommaNumeric
                                        // and followed by the fennera_won string. An empty price,
                                        // or a layout without t_price, leaves the field unset.
                                        if(!TextUtils.isEmpty(price) && mPrice !=null){
                                            mPrice.setText(TargetingUtils.getCommaNumeric(price)+mContext.getResources().getString(R.string.fennera_won));
                                        }

                                        mainLayout.post(new Runnable() {
                                                 @Override
                                                  public void run() {
                                                  // The logo path is appended to FENNERA_IMAGE_URL
                                                  // without a protocol check, while the product image
                                                  // goes through CommonUtils.urlProtocolCheck.
                                                  mGlideRequestManager.load(Url.FENNERA_IMAGE_URL+item.optString("logo2"))
                                                            .fitCenter()
                                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                            .into(mMarkIv);

                                                    int default_banner_height = getResources().getDimensionPixelOffset(R.dimen.rect_banner_height);
                                                    int layout_height = mainLayout.getHeight();
                                                    // Below the default banner height, the title gets
                                                    // weight 0.8 and a single line, and the image loads
                                                    // at once.
                                                    if ( layout_height < default_banner_height ) {
                                                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
                                                        params.weight = 0.8F;
                                                        mTitle.setLayoutParams(params);
                                                        mTitle.setMaxLines(1);
                                                        mGlideRequestManager.load(CommonUtils.urlProtocolCheck(item.optString("img")))
                                                                .centerCrop()
                                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                                .into(mContentIv);
                                                        mainLayout.setVisibility(View.VISIBLE);
                                                    } else {
                                                        LinearLayout image_layout = mainLayout.findViewById(R.id.image_layout);

                                                        // Ratio of the actual height to the default height.
                                                        // For example, 180 px against 120 px gives 1.5,
                                                        // which exceeds 1.2, so image_layout's width is set
                                                        // to the image height in dp divided by its weight.
                                                        float weight = (float) layout_height / default_banner_height;
                                                        if ( weight > 1.2F ) {
                                                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image_layout.getLayoutParams();

                                                            params.width = Math.round(Utils.convertpxTodp( mContext, mContentIv.getHeight() ) / params.weight);
                                                            image_layout.setLayoutParams(params);
                                                        }

                                                        // Posting again lets the new image_layout width take
                                                        // effect before Glide sizes the image.
                                                        image_layout.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mGlideRequestManager.load(CommonUtils.urlProtocolCheck(item.optString("img")))
                                                                        .centerCrop()
                                                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                                        .into(mContentIv);
                                                                mainLayout.setVisibility(View.VISIBLE);
                                                            }
                                                        });
                                                    }
                                                }
                                        });
                                    }

                                    // A click opens DOMAIN_ROOT plus purl, as is, followed by
                                    // "&au_id=" and the stored id, through an ACTION_VIEW intent.
                                    mainLayout.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            LogPrint.d("landing url : "+Url.DOMAIN_ROOT + purl+"&au_id="+SpManager.getString(mContext, "Key.AUID"));
                                            i.setData(Uri.parse(Url.DOMAIN_ROOT + purl+"&au_id="+SpManager.getString(mContext, "Key.AUID")));
                                            mContext.startActivity(i);
                                        }
                                    });

                                    // Success is reported once views are inflated and loads are
                                    // queued, before any image has arrived.
                                    if (FenneraSDK.mIBannerAdCallback != null)
                                        FenneraSDK.mIBannerAdCallback.onLoadedAdInfo(true, 0);

                                } catch (JSONException e) {
                                    // This is reached when the data array has no first entry. It
                                    // reports -2 but, unlike the outer handlers, removes no views.
                                    if (FenneraSDK.mIBannerAdCallback != null)
                                        FenneraSDK.mIBannerAdCallback.onLoadedAdInfo(false, -2);
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (IOException e) {
                        // A failure to read the body reports -2 and removes every child of this
                        // view, including the container.
                        LogPrint.d("ERROR", "error => " + e.getMessage());
                        if (FenneraSDK.mIBannerAdCallback != null)
                            FenneraSDK.mIBannerAdCallback.onLoadedAdInfo(false, -2);
                        removeAllViews();
                    } catch (JSONException e) {
                        if (FenneraSDK.mIBannerAdCallback != null)
                            FenneraSDK.mIBannerAdCallback.onLoadedAdInfo(false, -2);
                        e.printStackTrace();
                        removeAllViews();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                LogPrint.d("ERROR", "error => " + t.getMessage());
                if (FenneraSDK.mIBannerAdCallback != null)
                    FenneraSDK.mIBannerAdCallback.onLoadedAdInfo(false, -2);
            }
        });
    }

    /**
     * Binds entries of the outer mAdItems list to ending_adlist_item rows. The constructor
     * arguments are not stored, so every read goes to the outer list.
     */
    public class MainAdapter extends BaseAdapter {

        private static final String TAG = "MainAdapter";

        MainWrapper wrapper;

        public MainAdapter(Context context, ArrayList<AdItem> data) {
        }

        @Override
        public int getCount() {
            return mAdItems.size();
        }

        @Override
        public AdItem getItem(int position) {
            // A negative position is clamped to 0, but an empty list still throws
            // IndexOutOfBoundsException.
            if (position < 0) {
                position = 0;
            }
            return mAdItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AdItem data = getItem(position);

            // View-holder pattern: a new row stores its MainWrapper as its tag, and a recycled row
            // reuses that tag.
            if (convertView == null) {
                convertView = inflate(mContext, R.layout.ending_adlist_item, null);

                wrapper = new MainWrapper(convertView);
                convertView.setTag(wrapper);
            }

            wrapper = (MainWrapper) convertView.getTag();

            wrapper.mTitle.setText(data.title);

            mGlideRequestManager.load(CommonUtils.urlProtocolCheck(data.imgUrl))
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(wrapper.mThumbNail);

            // A new listener is set on every bind, so a recycled row opens the landingUrl of the
            // item it currently shows.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(data.landingUrl));
                    mContext.startActivity(i);
                }
            });

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        private class MainWrapper {
            public final ImageView mThumbNail;
            public final TextView mTitle;

            public MainWrapper(View v) {
                mThumbNail = v.findViewById(R.id.t_img);
                mTitle = v.findViewById(R.id.t_title);
            }
        }
    }

    /**
     * Splits strText into lines that fit breakWidth pixels by asking Paint.breakText how many
     * characters fit and cutting there, until nothing fits. For example, 25 characters at 10 per
     * line give lines of 10, 10 and 5. The final newline is dropped, and an exception stops the
     * loop with the lines built so far.
     */
    private String breakText(Paint textPaint, String strText, int breakWidth) {

        if (TextUtils.isEmpty(strText))
            return "";

        StringBuilder sb = new StringBuilder();

        int endValue = 0;

        try {
            do {
                endValue = textPaint.breakText(strText, true, breakWidth, null);
                if (endValue > 0) {
                    sb.append(strText.substring(0, endValue)).append("\n"); //문자열을 분기할 경우 각 문자열의 끝에 줄바꿈 문자를 붙임
                    strText = strText.substring(endValue);
                }

            } while (endValue > 0);
        } catch (Exception e) {
        }

        if (sb.length() > 1)
            return sb.toString().substring(0, sb.length() - 1);
        else
            return sb.toString();
    }
}
