/*
 * Downloads a PDF from the URL passed in the intent and shows it in a PDFView. onCreate shows a
 * blocking loading dialog and checkBinding starts a worker thread; the thread posts the download
 * result to handler, which on the main thread either opens the saved file or shows an error dialog
 * that closes the activity. In both cases the loading dialog is dismissed.
 */
package com.zalterix.recommendstock.KLineView.NewStockInfo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.CustomToolView.LoadingDialog2;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.PayDialog;
import com.zalterix.recommendstock.Tool.FileDownloader;
import com.zalterix.recommendstock.Tool.photo.PhotoHelper;

import java.io.File;

public class PdfActivity extends BaseActivity {

	private TextView titleView;
	private Button leftButton;
	private Button rightButton;
	private RelativeLayout titleBar;

	private PDFView pdfView;

	/**
	 * Page shown when the file loads; the page-change listener keeps it current.
	 */
	int pageIndex = 0;
	private String pdfUrl;
	private String title;

	private Dialog loadingDialog;

	private FileDownloader downloader;

	private String fileName;

	/**
	 * Written by the worker thread; results 0 and 1 are both treated as success.
	 */
	private int downloadResult = -1;

	// what 0: download failed, what 1: file is ready to be shown
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				final PayDialog.Builder builder = new PayDialog.Builder(
						PdfActivity.this);
				builder.setTitle("网页失效,请检查网络").setMessage("点击确定返回")
						.setNegativeButton("确定",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										finish();
									}

								}).create().show();
			} else if (msg.what == 1) {
				// This path has to match the folder and name passed to downloadFile in
				// downloadTask.
				File file = new File(PhotoHelper.getSdCardPath()
						+ "/recommendstock/" + fileName);
				pdfView.fromFile(file).defaultPage(pageIndex)
						.onPageChange(new OnPageChangeListener() {

							@Override
							public void onPageChanged(int page, int pageCount) {
								pageIndex = page;
							}
						}).load();
			}
			loadingDialog.dismiss();
		}
	};

	Runnable downloadTask = new Runnable() {
		@Override
		public void run() {
			downloadResult = downloader.downloadFile(pdfUrl,
					"recommendstock/", fileName);
			// Any result other than 0 or 1 leads to the error dialog.
			if (downloadResult == 0 || downloadResult == 1) {
				handler.obtainMessage(1).sendToTarget();
			} else {
				handler.obtainMessage(0).sendToTarget();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf);
		loadingDialog = LoadingDialog2.createDialog(PdfActivity.this, "");
		// Not cancelable, so the screen stays blocked until handler dismisses the dialog after the
		// download ends.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		pdfUrl = getIntent().getStringExtra("pdfurl");
		title = getIntent().getStringExtra("strTitle");
		// Must run after setContentView and after pdfUrl is read, since it binds the views and
		// derives the file name from the URL.
		checkBinding();
	}

	private void checkBinding() {
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		leftButton = (Button) titleBar.findViewById(R.id.title_btn_left);
		rightButton = (Button) titleBar.findViewById(R.id.title_btn_right);
		titleView = (TextView) titleBar.findViewById(R.id.title_text);

		pdfView = (PDFView) findViewById(R.id.pdfview);

		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setText(title);

		downloader = new FileDownloader();
		// The file name is the URL's last path segment, so ".../files/report.pdf" gives
		// "report.pdf".
		fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1,
				pdfUrl.length());
		downloaderThread = new Thread(downloadTask);
		downloaderThread.start();
	}
	private Thread downloaderThread;
}
