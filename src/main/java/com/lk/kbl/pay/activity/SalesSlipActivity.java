/*
 * Displays the signature image from a trade's sales slip. onCreate reads the TradeBean passed
 * under the "data" extra and gets the shared image loader. init then sets up the title bar and
 * loads the image from Urls.ROOT_URL joined with the trade's signature picture path.
 */
package com.lk.kbl.pay.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.beans.TradeBean;
import com.lk.kbl.pay.golbal.Urls;
import com.lk.kbl.pay.wedget.CommonTitleBar;
import com.lk.kbl.pay.wedget.flashview.ImageLoaderTools;

// 签购单
public class SalesSlipActivity extends BaseActivity{
	private Context ctx;
	private TradeBean detail;
	private ImageView signImage;
	private ImageLoaderTools imageLoaderTools;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tradesales_slip);
		ctx = this;
		// If no "data" extra was passed, detail is null. The call on it in init then throws inside
		// the try block, so the image view stays empty.
		detail = (TradeBean) getIntent().getSerializableExtra("data");
		imageLoaderTools = ImageLoaderTools.getInstance(ctx);
		init();
		
	}
	
	private void init() {
		CommonTitleBar bar = (CommonTitleBar) findViewById(R.id.titlebar_sales);
		bar.setCanClickDestory(this,true);
		signImage = (ImageView) findViewById(R.id.image);
		// FIT_XY stretches the signature to fill the view, ignoring its aspect ratio.
		signImage.setScaleType(ImageView.ScaleType.FIT_XY);
		try {
			System.out.println("--------------------->>>>>image"+ Urls.ROOT_URL+ detail.getPaySignPic());
			imageLoaderTools.displayImage(
					Urls.ROOT_URL + detail.getPaySignPic(), signImage);
		} catch (Exception e) {

		}
	}
	
	
	private String tos(String s) {
		return s == null ? "" : s;
	}
}
