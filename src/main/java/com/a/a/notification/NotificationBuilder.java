/*
 * Wraps a NotificationCompat.Builder with chained with-methods that forward each setting to it. It
 * also mirrors the priority, text fields and chosen styles so two builders can be compared with
 * equals. The style wrappers are attached to the same builder and likewise record their texts,
 * while build and extend hand off to the wrapped builder. Icons, intents, sound, lights, actions
 * and similar settings are only forwarded and never compared.
 */
package com.a.a.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.BigTextStyle;
import android.support.v4.app.NotificationCompat.InboxStyle;
import android.support.v4.app.NotificationCompat.Style;

import com.onegravity.k10.K10Application;

public final class NotificationBuilder
{
   /**
    * Copies kept only for equals; the text setters store them as Strings.
    */
   private CharSequence contentTitle;
   private CharSequence contentText;
   private CharSequence subText;
   private CharSequence contentInfo;
   private InboxStyleWrapper inboxStyle;
   private BigTextStyleWrapper bigTextStyle;
   private int priority;

   /**
    * Created from the application context at construction; every setting goes into this one
    * builder.
    */
   private NotificationCompat.Builder builder = new NotificationCompat.Builder(K10Application.getAppContext());

   public static NotificationBuilder create()
   {
      return new NotificationBuilder();
   }

   /**
    * Two builders are equal when priority, title, subtext, text, info and both style wrappers
    * match. A style matches only if both sides are null or the wrappers' own equals holds, and
    * settings that are only forwarded never affect the result.
    */
   @Override
   public boolean equals(Object o)
   {
      boolean result = false;
      if (o instanceof NotificationBuilder)
      {
         NotificationBuilder temp = (NotificationBuilder)o;
         if (this.priority == temp.priority &&
             equalsCharSequence(this.contentTitle, temp.contentTitle) &&
             equalsCharSequence(this.subText, temp.subText) &&
             equalsCharSequence(this.contentText, temp.contentText) &&
             equalsCharSequence(this.contentInfo, temp.contentInfo) &&
             (this.inboxStyle == null && temp.inboxStyle == null ||
              this.inboxStyle != null && this.inboxStyle.equals(temp.inboxStyle)) &&
             (this.bigTextStyle == null && temp.bigTextStyle == null ||
              this.bigTextStyle != null && this.bigTextStyle.equals(temp.bigTextStyle)))
         {
            result = true;
         }
      }
      return result;
   }

   /**
    * Both null counts as equal. The setters convert to String first, so a StringBuilder holding x
    * and the String x compare equal once stored.
    */
   static boolean equalsCharSequence(CharSequence a, CharSequence b)
   {
      return a == null && b == null || a != null && a.equals(b);
   }

   private NotificationBuilder()
   {
   }

   public NotificationBuilder withSmallIcon(int icon)
   {
      builder.setSmallIcon(icon);
      return this;
   }

   public NotificationBuilder withLargeIconResource(int imageResource)
   {
      Resources resources = K10Application.getAppContext().getResources();

      // The icon side is two thirds of the smaller system large-icon dimension; for example, 64 by
      // 64 pixels gives 64 / 3 * 2 = 42.67, rounded to 43. If a dimension resource is missing, 48
      // is used.
      float size = 48.0f; //default if there is a problem in get images sizes.
      try
      {
          int heightSize = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
          int widthSize  = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
          size = Math.min(widthSize, heightSize) / 3.0f * 2.0f;
      }
      catch (Resources.NotFoundException oom)
      {
         //Nothing to do, size remains at default.
      }

      try
      {
         Bitmap image = BitmapFactory.decodeResource(resources, imageResource);
         // Scaled to a square of that size without filtering. An OutOfMemoryError while decoding
         // or scaling leaves the notification without a large icon and still returns this.
         image = Bitmap.createScaledBitmap(image, Math.round(size), Math.round(size), false);
         builder.setLargeIcon(image);
      }
      catch (OutOfMemoryError e)
      {
         // no large icon then
      }
      return this;
   }

   public NotificationBuilder withLargeIcon(Bitmap bitmap)
   {
      builder.setLargeIcon(bitmap);
      return this;
   }

   public NotificationBuilder withColor(int color)
   {
      builder.setColor(color);
      return this;
   }

   public NotificationBuilder withPriority(int priority)
   {
      // Kept for equals as well as being set on the builder.
      this.priority = priority;
      builder.setPriority(priority);
      return this;
   }

   public NotificationBuilder withWhen(long when)
   {
      builder.setWhen(when);
      return this;
   }

   public NotificationBuilder withTicker(CharSequence ticker)
   {
      builder.setTicker(ticker);
      return this;
   }

   public NotificationBuilder withTitle(CharSequence contentTitle)
   {
      // toString is called on the argument, so a null title throws NullPointerException; the same
      // holds for withSubText, withText and withInfo.
      this.contentTitle = contentTitle.toString();
      builder.setContentTitle(contentTitle);
      return this;
   }

   public NotificationBuilder withSubText(CharSequence subText)
   {
      this.subText = subText.toString();
      builder.setSubText(subText);
      return this;
   }

   public NotificationBuilder withText(CharSequence contentText)
   {
      this.contentText = contentText.toString();
      builder.setContentText(contentText);
      return this;
   }

   public NotificationBuilder withInfo(CharSequence contentInfo)
   {
      this.contentInfo = contentInfo.toString();
      builder.setContentInfo(contentInfo);
      return this;
   }

   public NotificationBuilder withContentIntent(PendingIntent intent)
   {
      builder.setContentIntent(intent);
      return this;
   }

   public NotificationBuilder withAutoCancel()
   {
      builder.setAutoCancel(true);
      return this;
   }

   public NotificationBuilder withOnlyAlertOnce(boolean onceOnly)
   {
      builder.setOnlyAlertOnce(onceOnly);
      return this;
   }

   public NotificationBuilder withSound(Uri sound)
   {
      builder.setSound(sound, AudioManager.STREAM_NOTIFICATION);
      return this;
   }

   public NotificationBuilder withVibrate(long[] vibrationPattern)
   {
      builder.setVibrate(vibrationPattern);
      return this;
   }

   public NotificationBuilder withLights(int argb, int onMs, int offMs)
   {
      builder.setLights(argb, onMs, offMs);
      return this;
   }

   public NotificationBuilder withGroup(String groupKey)
   {
      builder.setGroup(groupKey);
      return this;
   }

   public NotificationBuilder withGroupSummary(boolean isGroupSummary)
   {
      builder.setGroupSummary(isGroupSummary);
      return this;
   }

   public NotificationBuilder withAction(int icon, CharSequence title, PendingIntent intent)
   {
      builder.addAction(icon, title, intent);
      return this;
   }

   public NotificationBuilder withStyle(Style style)
   {
      builder.setStyle(style);
      return this;
   }

   /**
    * Each call makes a new wrapper tied to the builder and replaces the one equals compares. The
    * returned style is used to add lines and titles.
    */
   public InboxStyle newInboxStyle()
   {
      inboxStyle = new InboxStyleWrapper(builder);
      return inboxStyle;
   }

   public BigTextStyle newBigTextStyle()
   {
      bigTextStyle = new BigTextStyleWrapper(builder);
      return bigTextStyle;
   }

   public NotificationBuilder withDeleteIntent(PendingIntent intent)
   {
      builder.setDeleteIntent(intent);
      return this;
   }

   public Notification build()
   {
      return builder.build();
   }

   /**
    * Returns the wrapped NotificationCompat.Builder, not this, so chaining after it leaves this
    * class.
    */
   public NotificationCompat.Builder extend(NotificationCompat.Extender extender)
   {
      return builder.extend(extender);
   }

   /**
    * Records what is added to the inbox style so equals can compare two of them.
    */
   static final class InboxStyleWrapper extends InboxStyle
   {
      private StringBuilder lines = new StringBuilder();
      private CharSequence title;
      private CharSequence summary;

      InboxStyleWrapper(NotificationCompat.Builder builder)
      {
         super(builder);
      }

      @Override
      public InboxStyle addLine(CharSequence line)
      {
         // Lines are appended with no separator, so lines ab and c compare equal to lines a and
         // bc.
         lines.append(line);
         return super.addLine(line);
      }

      @Override
      public InboxStyle setBigContentTitle(CharSequence title)
      {
         this.title = title.toString();
         return super.setBigContentTitle(title);
      }

      @Override
      public InboxStyle setSummaryText(CharSequence summary)
      {
         this.summary = summary.toString();
         return super.setSummaryText(summary);
      }

      @Override
      public boolean equals(Object o)
      {
         boolean result = false;
         if (o instanceof InboxStyleWrapper)
         {
            InboxStyleWrapper temp = (InboxStyleWrapper)o;
            // lines is created with the wrapper and never reassigned. Equality needs the same
            // joined lines, title and summary.
            if ((this.lines == null && temp.lines == null ||
                 this.lines != null && this.lines.toString().equals(temp.lines.toString())) &&
                equalsCharSequence(this.title, temp.title) &&
                equalsCharSequence(this.summary, temp.summary))
            {
               result = true;
            }
         }
         return result;
      }
   }

   /**
    * Records big text, title and summary as Strings so equals compares content; a null argument to
    * any of these setters throws NullPointerException.
    */
   static final class BigTextStyleWrapper extends BigTextStyle
   {
      private CharSequence bigText;
      private CharSequence bigContentTitle;
      private CharSequence summaryText;

      BigTextStyleWrapper(NotificationCompat.Builder builder)
      {
         super(builder);
      }

      @Override
      public BigTextStyle bigText(CharSequence cs)
      {
         this.bigText = cs.toString();
         return super.bigText(cs);
      }

      @Override
      public BigTextStyle setBigContentTitle(CharSequence title)
      {
         this.bigContentTitle = title.toString();
         return super.setBigContentTitle(title);
      }

      @Override
      public BigTextStyle setSummaryText(CharSequence cs)
      {
         this.summaryText = cs.toString();
         return super.setSummaryText(cs);
      }

      @Override
      public boolean equals(Object o)
      {
         boolean result = false;
         if (o instanceof BigTextStyleWrapper)
         {
            BigTextStyleWrapper temp = (BigTextStyleWrapper)o;
            if (equalsCharSequence(this.bigText, temp.bigText) &&
                equalsCharSequence(this.bigContentTitle, temp.bigContentTitle) &&
                equalsCharSequence(this.summaryText, temp.summaryText))
            {
               result = true;
            }
         }
         return result;
      }
   }
}
