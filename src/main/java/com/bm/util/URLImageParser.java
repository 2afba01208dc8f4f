/*
 * Supplies images to Html.fromHtml for a TextView. getDrawable returns a cached drawable, or an
 * empty placeholder while a background download runs. When the download finishes, the result is
 * cached, and the placeholder is sized and given the image. The TextView is then widened and its
 * text set again so the layout reflows. Screen metrics read at construction drive the scaling of
 * downloaded bitmaps.
 */
package com.bm.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class URLImageParser implements Html.ImageGetter {
	private Context context;
	private TextView container;
	private DisplayMetrics metrics;
	/**
	 * Soft references let the garbage collector reclaim cached images under memory pressure;
	 * reclaimed images are downloaded again.
	 */
	private Map<String,SoftReference<Drawable>> drawables;

	/**
	 * The TextView's context must be an Activity, since it is cast to one to read the display
	 * metrics.
	 */
	public URLImageParser(TextView t) {
		this.container = t;
		this.context = t.getContext();
		this.metrics = new DisplayMetrics();
		this.drawables = new HashMap<String,SoftReference<Drawable>>();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}


	@Override
	public Drawable getDrawable(String source) {
		Drawable d = null;

		SoftReference<Drawable> softD = drawables.get(source);

		if(softD != null) {
			// A cleared soft reference yields null here and falls through to a fresh download.
			d = softD.get();
		}
		if(d == null) {
			// Sources matching none of these tests get null, so no image is shown for them.
			if(source.startsWith("http") || source.endsWith("gif") || source.endsWith("png") || source.endsWith("jpg")) {
				URLDrawable urlDrawable = new URLDrawable();

				ImageGetterAsyncTask asyncTask =
						new ImageGetterAsyncTask( urlDrawable, source);

				asyncTask.execute();
				// The placeholder has empty bounds until the download finishes, so it takes no
				// space in the first layout.
				d = urlDrawable;
			}

		}
		return d;
	}

	/** Placeholder that draws the loaded image once it is available. */
	public class URLDrawable extends BitmapDrawable {
		protected Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if(drawable != null) {
				drawable.draw(canvas);
			}
		}
	}

	public class ImageGetterAsyncTask extends AsyncTask<String,Void, Drawable> {

		private URLDrawable mURLDrawable;
		private String urlString;
		public ImageGetterAsyncTask(URLDrawable uDrawable, String urlString) {
			this.mURLDrawable = uDrawable;
			this.urlString = urlString;
		}
		@Override
		protected void onPostExecute(Drawable result) {
			// A failed download returns null and leaves the placeholder empty.
			if(result != null) {
				drawables.put(urlString, new SoftReference<Drawable>(result));
				mURLDrawable.setBounds(0, 0, 0 + result.getIntrinsicWidth(), 0 + result
						.getIntrinsicHeight());

				mURLDrawable.drawable = result;

				URLImageParser.this.container.invalidate();

				ViewGroup.LayoutParams relLp=URLImageParser.this.container.getLayoutParams();
				relLp.width=ViewGroup.LayoutParams.MATCH_PARENT;
				URLImageParser.this.container.setLayoutParams(relLp);
				URLImageParser.this.container.setEllipsize(null);
				// re-set the text so the layout picks up the new image bounds
				CharSequence strContent=URLImageParser.this.container.getText();
				if (strContent instanceof Spanned){
					URLImageParser.this.container.setText(((Spanned) strContent));
				}
			}
		}

		@Override
		protected Drawable doInBackground(String... params) {
			if(!urlString.startsWith("http")) {
				if(urlString.startsWith("//"))
					urlString = "http" + urlString;
				else
					urlString = "http://" + urlString;
			}
			return fetchDrawable(urlString);
		}

		public Drawable fetchDrawable(String urlString) {
			BitmapDrawable theDrawable = null;
			try {

				// validates the URL; a malformed one yields no drawable
				new URL(urlString);
				int maxWidth=(metrics.widthPixels*8)/10;
				Bitmap bm = null;
				try {
					// Picasso's get() loads synchronously, which works here because this runs on
					// the background thread of doInBackground.
					bm = Picasso.with(context).load(urlString).get();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (bm != null){
					int w = bm.getWidth();
					int h = bm.getHeight();
					if (w>metrics.widthPixels){
						float scale = metrics.widthPixels/w;
						Matrix m = new Matrix();
						m.postScale(scale, scale);
						m.reset() ;
						bm =Bitmap.createBitmap(bm, 0, 0, w, h, m, true);
					}
					w = bm.getWidth();
					h = bm.getHeight();
					// On a screen 1080 pixels wide, a 400x300 bitmap gets scale 864/400 = 2.16 and
					// becomes 864x648; bitmaps of 100 pixels or less on either side keep their
					// size.
					if(w > 100 && h > 100) {
						// scale the image to 80% of the screen width
						float scale = ((float)metrics.widthPixels*8)/10/w;
						Matrix matrix = new Matrix();
						matrix.postScale(scale, scale);
						// If scaling runs out of memory, the unscaled bitmap is kept.
						try{
							bm = Bitmap.createBitmap(bm, 0, 0, w, h, matrix,
									true);
							matrix.reset();
						}catch(OutOfMemoryError error){

						}
					}
					theDrawable = new BitmapDrawable(context.getResources(), bm);

					// onPostExecute reads these bounds back as the intrinsic size and copies them
					// onto the placeholder.
					theDrawable.setBounds(0, 0, bm.getWidth(), bm
							.getHeight());

				}
			} catch (MalformedURLException e) {
			}

			return theDrawable;
		}
	}

}
