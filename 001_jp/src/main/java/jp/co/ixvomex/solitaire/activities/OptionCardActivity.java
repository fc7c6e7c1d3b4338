/*
 * Shows a card design settings screen with three image grids, each listing the card backs of one
 * card type, and stores the user's pick in the GameOptions singleton. onResume rebuilds the grids,
 * reads the current back from GameOptions and calls refreshCardImages, which highlights the tab of
 * the current type. Each grid click or tab button writes type and back to GameOptions, rereads the
 * type, then refreshes all three adapters so the selection marker can move between grids. A banner
 * ad is started from onResume through onStartAd, paused in onPause and released in onDestroy.
 */
package jp.co.ixvomex.solitaire.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.ad.Ad;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

public class OptionCardActivity extends TabbarBaseActivity {
	Adprofit adProfit;
	FrameLayout adContainer;
	/**
	 * Position of the selected back within the grid of the current type; getView compares each
	 * item position against it.
	 */
	int backStyle;
	/**
	 * Card type (0, 1 or 2) last read from GameOptions.cardIndex by refreshCardImages; it picks
	 * which grid may show the marker.
	 */
	int cardNo;

	 public void onCreate(Bundle paramBundle) {
	    super.onCreate(paramBundle);
	    setContentView(R.layout.cardtype);
	    
	    fromPlay = getIntent().getBooleanExtra("fromPlay", false);
	    
	    //ヘッダ及びフッタ生成
	    TextView titleView = (TextView)this.findViewById(R.id.winTitle);
	    titleView.setText("Setting");
	    
	    applyOrientation(getResources().getConfiguration().orientation);
	    
	    if(fromPlay) {
	    	//プレイ画面から設定画面をコールした場合 下ボタンが付かないので、selfButtonHolderのviewを消す
	    	View v = this.findViewById(R.id.selfButtonHolder);
	    	if(v != null) {
	    		v.setVisibility(View.GONE);
	    	}
	    } else {
	        TabbarHelper.setupTabbar(this, R.id.tabbar_design);
	    }
	    
	    setupViews();
	    
	    // The campaign button gets a new image only when a campaign key is stored in the
	    // "campaign_settings" preferences; with no key it keeps its layout image.
	    SharedPreferences pref = getSharedPreferences("campaign_settings", MODE_PRIVATE);
		String key = pref.getString("campaignKey", null);
		if(key != null) {
			//キャンペーン対応
	   		String s = "load image campaign ="+key;
	   		ImageButton campBtn = (ImageButton)this.findViewById(R.id.btnCampaign);
	   		if(campBtn != null) {
	  			// The string built from the key is replaced here, so the image file is the same
	  			// for every key.
	  			s = "top_btn_cp.png";
	   			setButtonImage(campBtn, s);
	   		}
		}
	  }

	  public void onConfigurationChanged(Configuration newConfig) {
		    super.onConfigurationChanged(newConfig);
		    
		    applyOrientation(newConfig.orientation);
	  }

	  /**
	   * Any earlier banner is destroyed first because onResume calls this on every resume; the
	   * container is created once and reused until onDestroy clears it.
	   */
	  public void onStartAd() {
		  if (adProfit != null) {
			  adProfit.destroy();
		  }
		  adProfit = Ad.createBannerAd();
		    
		  if (adContainer == null) {
			  adContainer = Ad.createAdContainer((ViewGroup)findViewById(R.id.adList));
		  }
		  
		  adProfit.start(this, adContainer);
	  }

	  protected void onResume() {
		    super.onResume();

		    // Reloaded on every resume so the marker matches GameOptions after returning from
		    // another screen.
		    backStyle = GameOptions.getInstance().cardBackPreset;
		    
		    GridView grid0 = (GridView)findViewById(R.id.option_card_gv0);
		    // Adapters are rebuilt on every resume; the grid index 0 given here is what getView
		    // compares with cardNo.
		    grid0.setAdapter(new MyListArrayAdapter(this, 0, Constant.JEWELRY_CARD_IMAGES));
		    firstGridAdapter = (BaseAdapter)grid0.getAdapter();
		    // The listener uses secondGridAdapter and thirdGridAdapter, which are assigned below;
		    // this works because clicks only arrive after onResume has set all three.
		    grid0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      public void onItemClick(AdapterView paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
		        TabbarBaseActivity.optionChanged = true;
		        AppBean.playSoundEffect("se_ok_l");
		        // The clicked position becomes the back and this grid's index the type; for
		        // example, tapping the fourth item stores back 3 with type 0.
		        backStyle = paramAnonymousInt;
		        GameOptions.getInstance().setCardBack(backStyle);
		        GameOptions.getInstance().setCardType(0);
		        // refreshCardImages runs before the notify calls so getView compares against the
		        // freshly read cardNo; all three grids are notified because the marker may leave
		        // one grid and appear in another.
		        refreshCardImages();
		        firstGridAdapter.notifyDataSetChanged();
				secondGridAdapter.notifyDataSetChanged();
				thirdGridAdapter.notifyDataSetChanged();
		      }
		    });

		    GridView grid1 = (GridView)findViewById(R.id.option_card_gv1);
		    grid1.setAdapter(new MyListArrayAdapter(this, 1, Constant.PET_CARD_IMAGES));
		    secondGridAdapter = (BaseAdapter)grid1.getAdapter();
		    grid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      public void onItemClick(AdapterView paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
		        TabbarBaseActivity.optionChanged = true;
		        AppBean.playSoundEffect("se_ok_l");
		        backStyle = paramAnonymousInt;
		        GameOptions.getInstance().setCardBack(backStyle);
		        GameOptions.getInstance().setCardType(1);
		        refreshCardImages();
		        firstGridAdapter.notifyDataSetChanged();
				secondGridAdapter.notifyDataSetChanged();
				thirdGridAdapter.notifyDataSetChanged();
		      }
		    });

		    GridView grid2 = (GridView)findViewById(R.id.option_card_gv2);
		    grid2.setAdapter(new MyListArrayAdapter(this, 2, Constant.CUSTOM_CARD_IMAGES));
		    thirdGridAdapter = (BaseAdapter)grid2.getAdapter();
		    grid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      public void onItemClick(AdapterView paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
		        TabbarBaseActivity.optionChanged = true;
		        AppBean.playSoundEffect("se_ok_l");
		        backStyle = paramAnonymousInt;
		        GameOptions.getInstance().setCardBack(backStyle);
		        GameOptions.getInstance().setCardType(2);
		        refreshCardImages();
				firstGridAdapter.notifyDataSetChanged();
				secondGridAdapter.notifyDataSetChanged();
				thirdGridAdapter.notifyDataSetChanged();
		      }
		    });

		    refreshCardImages();
		    // onStartAd is looked up and invoked by name through MyHelpers rather than called
		    // directly.
		    MyHelpers.callMethod(this, MyHelpers.findMethod(this, "onStartAd", new Class[0]));
		    
		    sendScreenView("V2_SettingDesignCard");
	  }

	  public void onPause() {
		    if (adProfit != null)
		    {
		      adProfit.pause();
		    }
		    super.onPause();
	  }

	  public void onDestroy() {
		    if (adProfit != null) {
		      adProfit.destroy();
		      adProfit = null;
		      adContainer = null;
		    }
		    super.onDestroy();
	  }

	
	  protected void onRestoreInstanceState(Bundle paramBundle)
	  {
	    super.onRestoreInstanceState(paramBundle);
	  }
	  
	  protected void onSaveInstanceState(Bundle paramBundle)
	  {
	    super.onSaveInstanceState(paramBundle);
	  }
	  
	  /**
	   * Highlights one of the three type tab backgrounds according to cardIndex; a value outside 0
	   * to 2 leaves all three images unchanged, while cardNo still takes the new value.
	   */
	  final void refreshCardImages()
	  {
	    this.cardNo = GameOptions.getInstance().cardIndex;
	    switch (this.cardNo)
	    {
	    default: 
	      return;
	    case 0:
	      ((ImageView)findViewById(R.id.option_card_jwl_bgImg)).setImageResource(R.drawable.btn_jwl_sel);
	      ((ImageView)findViewById(R.id.option_card_pet_bgImg)).setImageResource(R.drawable.btn_pet_nor);
	      ((ImageView)findViewById(R.id.option_card_cus_bgImg)).setImageResource(R.drawable.btn_pet_nor);
	      return;
	    case 1:
	        ((ImageView)findViewById(R.id.option_card_jwl_bgImg)).setImageResource(R.drawable.btn_pet_nor);
	        ((ImageView)findViewById(R.id.option_card_pet_bgImg)).setImageResource(R.drawable.btn_jwl_sel);
	        ((ImageView)findViewById(R.id.option_card_cus_bgImg)).setImageResource(R.drawable.btn_pet_nor);
	        return;
	    case 2:
	        ((ImageView)findViewById(R.id.option_card_jwl_bgImg)).setImageResource(R.drawable.btn_pet_nor);
	        ((ImageView)findViewById(R.id.option_card_pet_bgImg)).setImageResource(R.drawable.btn_pet_nor);
	        ((ImageView)findViewById(R.id.option_card_cus_bgImg)).setImageResource(R.drawable.btn_jwl_sel);
	        return;
	    }
	  }
	  
	  /**
	   * Kept as fields so a click in any grid, or a tab button, can refresh every grid.
	   */
	  BaseAdapter firstGridAdapter;
	  BaseAdapter secondGridAdapter;
	  BaseAdapter thirdGridAdapter;
	  
	  /**
	   * Feeds one grid from a fixed array of drawable resource ids; gridIndex tells which card
	   * type the grid stands for.
	   */
	  public class MyListArrayAdapter extends ArrayAdapter
	  {
	    final OptionCardActivity owner;
	    int gridIndex;
	    protected LayoutInflater inflater;
	    protected int itemLayoutRes = R.layout.option_card_gvitem;
	    int[] values;
	    
	    public MyListArrayAdapter(Context c, int i, int[] values) {
	      // No list is handed to ArrayAdapter; getCount and getItem read values instead, so the
	      // item count is the array length.
	      super(c,R.layout.option_card_gvitem); 
	      
	      this.owner = OptionCardActivity.this;
	      gridIndex = i;
	      this.values = values;
	      inflater = ((LayoutInflater)c.getSystemService("layout_inflater"));
	    }
	    
	    public int getCount()
	    {
	      return this.values.length;
	    }
	    
	    public Object getItem(int paramInt) {
	      return this.getValue(paramInt);
	    }
	    
	    private Integer getValue(int paramInt)
	    {
	      return Integer.valueOf(this.values[paramInt]);
	    }
	    
	    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
	    {
	      View localView = paramView;
	      if (localView == null) {
	        // Inflates with a null parent only when no recycled view is given; a recycled view has
	        // both its images reset below.
	        localView = inflater.inflate(this.itemLayoutRes, null);
	      }
	      int i = getValue(paramInt).intValue();
	      // The marker is VISIBLE (0) only when this grid is the current type and the position is
	      // the selected back, otherwise INVISIBLE (4), which keeps its layout space; for example,
	      // cardNo 1 and backStyle 3 show it only on item 3 of grid 1.
	      localView.findViewById(R.id.gvitem_bgImg).setVisibility((gridIndex != owner.cardNo)
	          || (paramInt != owner.backStyle) ? 4 : 0);
	      ((ImageView)localView.findViewById(R.id.gvitem_img)).setImageResource(i);
	      return localView;
	    }
	  }
	  
	  /**
	   * Tab buttons switch the type and reset the back to position 0; unlike grid clicks they set
	   * no optionChanged flag and play no sound.
	   */
	  public void onClickJewelry(View paramView) {
		    GameOptions.getInstance().setCardType(0);
		    backStyle = 0;
		    GameOptions.getInstance().setCardBack(backStyle);
		    refreshCardImages();
			firstGridAdapter.notifyDataSetChanged();
			secondGridAdapter.notifyDataSetChanged();
			thirdGridAdapter.notifyDataSetChanged();
	  }
	  
	  public void onClickPet(View paramView) {
	    GameOptions.getInstance().setCardType(1);
	    backStyle = 0;
	    GameOptions.getInstance().setCardBack(backStyle);
	    refreshCardImages();
		firstGridAdapter.notifyDataSetChanged();
		secondGridAdapter.notifyDataSetChanged();
		thirdGridAdapter.notifyDataSetChanged();
	  }
	  
	  /**
	   * Opens HelpActivity on its "theme" section via the linkStr extra.
	   */
	  public void onClickHelp(View paramView) {
		    AppBean.playSoundEffect("se_ok_s");
		    Intent localIntent = new Intent(this, HelpActivity.class);
		    localIntent.putExtra("linkStr", "theme");
		    startActivity(localIntent);
	  }

	  /* キャンペーンボタン押下した場合
	   */
	  @Override
	  public void onClickCampaign(View v) {
		// The base campaign handling runs first, then an analytics event tagged for this design
		// screen is sent.
		super.onClickCampaign(v);
		sendEvent("V2_Campaign", "V2_CampButton", "V2_CampButton_Design");
	  }
}
