/*
 * Loads the icon shown for an attachment away from the calling thread and hands it back to an
 * ImageView. A lookup first checks a shared drawable cache under a key built from file name,
 * account UUID and part id; on a miss, a job is queued on a single worker thread. The job tries,
 * in order, a thumbnail of the attachment from the attachment provider, an icon for its mime type
 * (from app resources or from the app that would open it), and finally a generic file icon. It
 * then caches the result and posts it to the view through a Handler.
 */
package com.onegravity.k10.activity.message.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.widget.ImageView;

import com.app.common.cache.DrawableCache;
import com.app.common.mime.IconResolver;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.BitmapScaler;
import com.k10.contacts.Logger;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.message.Attachment;
import com.onegravity.k10.free.R;
import com.onegravity.k10.provider.AttachmentProvider;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helper class to load the attachment icons for AttachmentView.
 */
public class AttachmentIconLoader {

	/**
	 * With one thread, queued icon jobs run one at a time in the order they were submitted.
	 */
	private static final int MAX_NUMBER_OF_ICON_THREADS = 1;
	/**
	 * Given in dp and converted to pixels before use; for example, 72 dp becomes 144 px at a
	 * display density of 2.0.
	 */
	private static final int THUMBNAIL_SIZE = 72;
	
	// lazily created singleton
	private static AttachmentIconLoader sInstance;
	/**
	 * The instance is created on the first call, which also binds mHandler to the calling thread's
	 * looper, so that first call has to come from the thread that owns the ImageViews.
	 */
	public static void loadIcon(Attachment attachment, ImageView iconView) {
		if (sInstance == null) {
			sInstance = new AttachmentIconLoader();
		}
		sInstance.loadIconInternal(attachment, iconView);
	}
	private AttachmentIconLoader() {}
	
	private ExecutorService mExecutorService = Executors.newFixedThreadPool(MAX_NUMBER_OF_ICON_THREADS);
	private DrawableCache mDrawableCache = DrawableCache.getInstance();
	/**
	 * Passed as the default value to cache lookups, so getting this drawable back can be
	 * recognised as a cache miss.
	 */
	private Drawable mDefaultDrawable = K10Application.getAppContext().getResources().getDrawable(R.drawable.aaa);
	
	private Handler mHandler = new Handler();

	private void loadIconInternal(Attachment attachment, ImageView iconView) {
		// The file name, account UUID and part id joined together identify this attachment's icon
		// in the shared cache.
		String key = attachment.getFileName() + attachment.getAccount().getUuid() + attachment.getPart().getPartId();
		
		Drawable drawable = mDrawableCache.get(key, mDefaultDrawable);
		
		// Getting the default drawable back means nothing was cached, so a job is queued instead.
		if (drawable != null && drawable != mDefaultDrawable) {
			iconView.setImageDrawable(drawable);
		} else {
			IconLoaderJob job = new IconLoaderJob(key, attachment, iconView);
			mExecutorService.execute(job);
		}
	}
	
	private class IconLoaderJob implements Runnable {
		
		private String mAttachmentKey;
		private Attachment mAttachment;
		private ImageView mAttachmentIconView;
		
		private IconLoaderJob(String attachmentKey, 
				Attachment attachment, ImageView attachmentIconView) {
			mAttachmentKey = attachmentKey;
			mAttachment = attachment;
			mAttachmentIconView = attachmentIconView;
		}
		
		@Override
		public void run() {
			Drawable result = doInBackground();
			// Both steps run on the worker thread; only the Runnable posted by onPostExecute
			// touches the view.
			onPostExecute(result);
		}
		
		private Drawable doInBackground() {
			Drawable result;
			Resources resources = K10Application.getAppContext().getResources();
			
			Bitmap thumbnail = getThumbnail();
			if (thumbnail != null) {
				result = new BitmapDrawable(resources, thumbnail);
			} else {
				// Reached when the provider returns no image that can be decoded.
				result = getDrawable4Mimetype();
			}
	
			if (result == null) {
				// Last fallback: the generic file icon, scaled to the thumbnail size.
				Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher_file);
				int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMBNAIL_SIZE, ActivityHelper.getDisplayMetrics()));
				bitmap = BitmapScaler.scaleBitmap(bitmap, size, size);
				result = new BitmapDrawable(resources, bitmap);
			}
			
			return result;
		}

		private void onPostExecute(final Drawable drawable) {
			if (drawable != null) {
				// Stored from the worker thread before the view is updated, so later requests for
				// the same key skip the job.
				mDrawableCache.put(mAttachmentKey, drawable);
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						mAttachmentIconView.setImageDrawable(drawable);
					}
				});
			}
		}
		
		private Bitmap getThumbnail() {
			Bitmap bitmap = null;
			Uri uri = null;
			try {
				int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMBNAIL_SIZE, ActivityHelper.getDisplayMetrics()));
				// The provider URI carries the requested width and height, so the thumbnail is
				// asked for at the thumbnail size.
				uri = AttachmentProvider.createUri(mAttachment.getAccount(), mAttachment.getPart().getPartId(), size, size);
				ContentResolver contentResolver = K10Application.getAppContext().getContentResolver();
				InputStream in = contentResolver.openInputStream(uri);
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					ActivityHelper.closeQuietly(in);
				}
			} catch (Throwable e) {
				// Any failure, including running out of memory while decoding, is logged and
				// leaves the bitmap null, so the caller falls back to a mime type icon.
				Logger.info("K-@", "File could not be loaded: " + ((uri != null) ? uri : ""));
			}
			return bitmap;
		}

		private Drawable getDrawable4Mimetype() {
			Drawable drawable = null;
			try {
				String mimeType = mAttachment.getPart().getContentType();
				String mimeType2 = mAttachment.getMimeType();
				
				// A second cache level keyed by both mime types, so attachments with the same
				// types share one scaled icon.
				String key = mimeType + mimeType2;
				drawable = mDrawableCache.get(key, mDefaultDrawable);
				if (drawable == null || drawable == mDefaultDrawable) {
					drawable = getDrawable4Mimetype(mimeType, mimeType2);
					if (drawable != null) {
						int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMBNAIL_SIZE, ActivityHelper.getDisplayMetrics()));
						drawable = BitmapScaler.scaleDrawable(K10Application.getAppContext(), drawable, size, size, true);
						mDrawableCache.put(key, drawable);
					}
				}
			} catch (Exception e) {
				Logger.error("K-@", e.getMessage(), e);
			}
			
			// The default drawable is turned back into null so that doInBackground moves on to the
			// generic icon.
			return (drawable == mDefaultDrawable) ? null : drawable;
		}
		
		private Drawable getDrawable4Mimetype(String mimeType, String mimeType2) {
			// Without a content type, neither the resource lookup nor the app lookup can run.
			if (mimeType == null) {
				return null;
			}
			
			final Context context = K10Application.getAppContext();
			final PackageManager pm = context.getPackageManager();
			
			// first check if there is an icon for the mime type in our resources
			IconResolver iconResolver = IconResolver.getInstance(context);
			// The part's content type selects a bundled icon, and a positive id means one was
			// found.
			int resId = iconResolver.getIconResId(mimeType);
			if (resId > 0) {
				try {
					Drawable drawable = pm.getResourcesForApplication(context.getPackageName()).getDrawable(resId);
					if (drawable != null) {
						return drawable;
					}
				} catch (Exception e) {
					Logger.error("K-@", e.getMessage(), e);
				}
			}
		
			// we did not find an icon resource for the mime type
			// so we find the Intent to open the attachment and 
			// use the icon of the app that we find
			if (!"*/*".equals(mimeType)) {
				// Asks the package manager which app would view this attachment, matching on the
				// attachment's own mime type rather than the part's content type.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				int size = THUMBNAIL_SIZE;
				Uri uri = AttachmentProvider.createUri(mAttachment.getAccount(), mAttachment.getPart().getPartId(), size, size);
				intent.setDataAndType(uri, mimeType2);
				ResolveInfo resolInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (resolInfo != null && resolInfo.activityInfo != null) {
					String activityName = resolInfo.activityInfo.name;
					// A name containing ResolverActivity means the system chooser matched instead
					// of a single app, so its icon is not used.
					if (activityName != null && !activityName.contains("ResolverActivity")) {
						return resolInfo.loadIcon(pm);
					}
				}
		
				List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (list != null && list.size() > 0) {
					// When no single app was resolved, the icon of the last matching activity is
					// used.
					return list.get(list.size()-1).loadIcon(pm);
				}
			}
		
			return null;
		}

	}

}
