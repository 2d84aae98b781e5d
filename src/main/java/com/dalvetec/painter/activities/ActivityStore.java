/*
 * Shows the store screen: a grid of purchasable SKUs taken from PurchaseManager, plus a title-bar
 * button that lets the user redeem a coupon code. onCreate builds the coupon button, fills the
 * shared purchases list and attaches the adapter, and each grid cell is drawn by
 * PurchaseManager.refreshView. A coupon is checked off the UI thread by SendVoucherTask, which on
 * acceptance unlocks the master purchase and redraws the grid. Billing results that come back to
 * the activity are passed on to PurchaseManager.
 */
package com.dalvetec.painter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvetec.infinitestudio.CustomDialog;
import com.dalvetec.infinitestudio.HandlerTags;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.activities.ActivityMaster;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.TypefaceManager;
import com.dalvetec.infinitestudio.ui.TypefaceTextView;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.infinitestudio.utils.HttpUtil;
import com.dalvetec.painter.PurchaseManager;
import com.dalvetec.painter.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityStore extends ActivityMaster {
	
	@Override
	protected String getTitleText() {
		return Strings.get(R.string.store);
	}
	
	private GridView grid;
	private List<String> purchases = new ArrayList<>();
	private PurchaseAdapter gridAdapter;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		TypefaceTextView couponButton = new TypefaceTextView(ActivityStore.this);
		couponButton.setTextColor(ThemeManager.getTopBarIconColor());
		couponButton.setText(R.string.use_coupon);
		couponButton.setTypeface(TypefaceManager.getTypeface(ActivityStore.this, "roboto.ttf"));
		float scale = getResources().getDisplayMetrics().scaledDensity;
		// getDimension returns pixels while setTextSize(float) takes scaled pixels, so the value
		// is divided by scaledDensity; e.g. 24px at a scaledDensity of 1.5 becomes 16sp, which
		// renders back to 24px.
		float textSize = getResources().getDimension(R.dimen.text_size_large) / scale;
		couponButton.setTextSize(textSize);
		int padding = (int) getResources().getDimension(R.dimen.padding_large);
		couponButton.setPadding(padding, padding, padding, padding);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = (int) getResources().getDimension(R.dimen.margin_large);
		params.setMargins(0, 0, margin, 0);
		ViewGroup holder = (ViewGroup) findViewById(R.id.title_bar_content);
		// The title bar content is cleared first so the coupon button is the only view there.
		holder.removeAllViews();
		holder.addView(couponButton, params);

		UIManager.setPressAction(couponButton);
		couponButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomDialog dialog = new CustomDialog(ActivityStore.this);
				dialog.show();

				// The rename layout is reused for the coupon prompt, with its label relabelled and
				// its field emptied below.
				View contentView = getLayoutInflater().inflate(R.layout.rename, null);
				dialog.setView(contentView);

				final EditText nameEdit = (EditText) contentView.findViewById(R.id.edit_name);
				nameEdit.setText("");
				TextView nameLabel = (TextView) contentView.findViewById(R.id.name);
				nameLabel.setText(Strings.get(R.string.coupon_code));

				dialog.setPositiveButton(Strings.get(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends the typed text as it is; whether the code is valid is decided by
						// the server reply in onPostExecute.
						new SendVoucherTask().execute(nameEdit.getText().toString());
					}
				});

				dialog.setNegativeButton(Strings.get(R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}
		});

		if(PurchaseManager.hasMaster){
			couponButton.setVisibility(View.GONE);
		}

		grid = (GridView) findViewById(R.id.grid);

		// refresh fills the same list object the adapter is given, so the grid starts populated;
		// refresh does not notify the adapter, so calling it later would also need
		// notifyDataSetChanged.
		refresh();
		
		gridAdapter = new PurchaseAdapter(this, purchases);
		grid.setAdapter(gridAdapter);
		
	}
	
	/**
	 * Posts the coupon code as a single "voucher" form field and treats a response body of exactly
	 * "1" as accepted.
	 */
	public class SendVoucherTask extends AsyncTask<String, Void, String> {

	    @Override
	    protected void onPreExecute() {
		super.onPreExecute();
	    }

	    @Override
	    protected String doInBackground(String... params) {
	    	
	    	String code = params[0];
	    	
	        List<String[]> pairs = new ArrayList<String[]>();
	        pairs.add(new String[]{"voucher",code});

	        return HttpUtil.sendPostsToHTTP("https://www.studio.example/users/voucher_check.php", pairs);
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);

	        // Comparing with "1".equals keeps a null result from throwing; null or any other reply
	        // falls through to the error dialog.
	        if ("1".equals(result)) {

	            PurchaseManager.unlockFromVoucher();
	            PurchaseManager.unlock(ActivityStore.this, "master_post", null);

	            Main.handler.sendEmptyMessage(HandlerTags.UPDATE_LAYERS);
				Main.handler.sendEmptyMessage(HandlerTags.UPDATE);

	            // The SKU list itself is unchanged, but notifying makes every visible card be
	            // rebuilt through refreshView so it shows the new unlock state.
	            gridAdapter.notifyDataSetChanged();

	        } else {

				final CustomDialog dialog = new CustomDialog(ActivityStore.this);
				dialog.show();
				dialog.setMessage(Strings.get(R.string.alert_coupon_bad));
				dialog.setPositiveButton(Strings.get(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

	        }

	    }
	}

	private class PurchaseAdapter extends ArrayAdapter<String> {
		
		public PurchaseAdapter(Context context, List<String> items) {
			super(context, R.layout.store_card, items);
		}
		
		/**
		 * Recycles convertView when the grid offers one and otherwise inflates a store_card; the
		 * card's contents are always filled by PurchaseManager.refreshView for the SKU at this
		 * position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final String sku = getItem(position);
			
			if (convertView == null) {
				View content = getLayoutInflater().inflate(R.layout.store_card, null);
				convertView = content;
	        }
			
			PurchaseManager.refreshView(ActivityStore.this, convertView, sku, gridAdapter);
			
			return convertView;
			
		}
		
	}
	
	private void refresh() {
		purchases.clear();
		for (String sku : PurchaseManager.getAvaliableSkus()) {
			purchases.add(sku);
		}
	}
	
	/**
	 * Forwards every activity result to PurchaseManager after the default handling, without
	 * filtering request codes here.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PurchaseManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected int getMainContent() {
		return R.layout.activity_store;
	}
	
}
