/*
 * Shows an available app update and acts on it. showUpgradeInfo fills the title and description,
 * and from the update status decides whether the dialog can be cancelled and whether the close
 * button shows. Confirming a suggested or forced update dismisses the dialog and downloads the
 * package URL; when the download completes, the package installer opens and the process ends. For
 * the remaining status, the confirm button ends the process directly.
 */
package com.galmeto.bang.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang.framework.R;
import com.galmeto.bang.framework.bean.UpgradeInfoBean;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.util.FileDownloadManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeDialog extends Dialog{
	
	private Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
	
	private Context context;
	private TextView titleView;
	private TextView descView;
	private Button confirmButton;
	private ImageView closeButton;
	
	/**
	 * Only the close button is wired here. The confirm button gets its handler in showUpgradeInfo,
	 * so it does nothing until that method has run with non-null info.
	 */
	public UpgradeDialog(Context context) {
		super(context, R.style.Theme_KKDialog);
		this.context = context;
		View container = LayoutInflater.from(context).inflate(R.layout.bang_upgrade_dialog, null);
		titleView = (TextView) container.findViewById(R.id.title);
		descView = (TextView) container.findViewById(R.id.desc);
		confirmButton = (Button) container.findViewById(R.id.btn);
		closeButton = (ImageView) container.findViewById(R.id.close_btn);
		
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(container);
	}
	
	/**
	 * A null info leaves the dialog as it is. The HTML description is parsed and then turned into
	 * a plain string by the concatenation, so its styling is dropped while the tags are still
	 * removed.
	 */
	public void showUpgradeInfo(final UpgradeInfoBean info){
		if(info != null){
			titleView.setText(context.getString(R.string.soft_update_new_version)+ info.getLatestVersionName());
			if(info.getLatestVersionDesc() != null){
				descView.setText(Html.fromHtml(info.getLatestVersionDesc()) + "");
			}
			
			// Only a forced update blocks cancellation by back press or outside touch. Its close
			// button is also hidden below, which leaves confirm as the only way to act.
			setCancelable(info.getLatestVersionStatus() != UpgradeInfoBean.UPDATE_FLAG_FORCE);
			confirmButton.setText(R.string.soft_check_upgrade);
			// A status outside the three known flags leaves the close button as the layout set it,
			// and the confirm handler below does nothing for such a status.
			switch (info.getLatestVersionStatus()) {
			case UpgradeInfoBean.UPDATE_FLAG_SUGGEST:
				closeButton.setVisibility(View.VISIBLE);
				break;

			case UpgradeInfoBean.UPDATE_FLAG_FORCE:
				closeButton.setVisibility(View.GONE);
				break;
			case UpgradeInfoBean.UPDATE_FLAG_ELSE:
				closeButton.setVisibility(View.VISIBLE);
				break;
			}
			
			confirmButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (info.getLatestVersionStatus()) {
					case UpgradeInfoBean.UPDATE_FLAG_SUGGEST:
					case UpgradeInfoBean.UPDATE_FLAG_FORCE:
						dismiss();
						if(TextUtils.isEmpty(info.getLatestVersionURL())){
							CommonUtil.showExitDialog(context, R.string.bang_load_err_no_url);
						}else{
							startDownload(context, info.getLatestVersionURL());
							CommonUtil.showToastRes(context, R.string.bang_upgrade_load_start);
						}
						break;

					case UpgradeInfoBean.UPDATE_FLAG_ELSE:
						//exit app
						Process.killProcess(Process.myPid());
						break;
					}
					
				}
			});
		}
	}
	
	/**
	 * Hands the URL, the app name and a loading string to the download manager. On completion the
	 * package is opened with a new-task flag, because the context may not be an activity, and the
	 * process is then killed.
	 */
	private void startDownload(final Context context, final String apkUrl) {
		logger.debug("startDownload");
		FileDownloadManager.getInstance().download(apkUrl, new FileDownloadManager.OnDownloadListener() {
			
			@Override
			public void onDownComplete(Uri apkUri) {
				logger.debug("onDownComplete " + apkUri);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
		        Process.killProcess(Process.myPid());
			}
		}, context.getString(R.string.app_name), context.getString(R.string.bang_upgrade_loading));
	}
	
}
