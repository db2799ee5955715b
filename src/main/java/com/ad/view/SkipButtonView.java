/*
 * Builds the skip/close button image for an ad and places it in a FrameLayout slot. Setup runs
 * once from the constructor: it first picks a bitmap (a built-in base64 image for TYPE1 or TYPE2,
 * otherwise a cached file with a built-in fallback). It scales that bitmap so its longer side is
 * 50dp, then derives layout params whose size adds 5dp of padding on each side. The gravity and
 * margins come from the ad's view type and skip position, and the padded size is kept for callers
 * through the getters. Release clears the image and drops the ad data and context.
 */
package com.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ad.log.Logger;
import com.ad.util.AppUtils;

import java.io.File;

/**
 * ImageView whose bitmap and FrameLayout.LayoutParams are fixed at construction; callers add it to
 * a FrameLayout parent, since the params type assumes one.
 */
class SkipButtonView
  extends ImageView
{
  /**
   * Held for the dp-to-pixel conversions in both the bitmap scaling and the padding.
   */
  private Context context;
  /**
   * Source of the ad view type and the skip config (position, media type, cached file).
   */
  private AdOptions adData;
  private int slotWidth;
  /**
   * Bitmap width plus padding on both sides, written by createLayoutParams and returned by
   * getPaddedWidth; it stays 0 until setup has run.
   */
  private int paddedWidth;
  private int paddedHeight;
  /**
   * Bottom margin in pixels, applied only when the skip position is LEFT_BOTTOM.
   */
  private int bottomOffset;

  /**
   * All fields are assigned before setup runs, because setup reads context and adData straight
   * away; the bitmap and layout therefore exist as soon as the view is constructed.
   */
  public SkipButtonView(final Context context, AdOptions adData, int slotWidth, int bottomOffset)
  {
    super(context);
    this.context = context;
    this.adData = adData;
    this.slotWidth = slotWidth;
    this.bottomOffset = bottomOffset;
    setup();
  }

  /**
   * Sizes the params to the bitmap plus 5dp padding per side and records that size in paddedWidth
   * and paddedHeight. For example, with 5dp equal to 10px and a 150x49 bitmap, the params are
   * 170x69.
   */
  private FrameLayout.LayoutParams createLayoutParams(final int srcWidth, final int srcHeight)
  {
    final int padding = (int)AppUtils.dpToPx(context, 5);
    paddedWidth = (srcWidth + padding * 2);
    paddedHeight = (srcHeight + padding * 2);

    // Native ad types skip the position switch, so their button always sits top-right, with the
    // padding as its top and right margins.
    FrameLayout.LayoutParams params;
    // 原生广告样式
    if( AdOptions.AdType.NATIVE_AD_FLEX == adData.getAdView()
            || AdOptions.AdType.NATIVE_AD == adData.getAdView()) {
      params = new FrameLayout.LayoutParams(paddedWidth, paddedHeight, Gravity.RIGHT);
      params.setMargins(params.leftMargin, padding, padding, params.bottomMargin);
      return params;
    }

    // Each position sets its gravity and puts the padding on the two edges it touches; LEFT_BOTTOM
    // uses bottomOffset instead of the padding below. RIGHT_BOTTOM and any other value fall to the
    // default, which is bottom-right with padding on both of those edges.
    switch (adData.getSkipConfig().getPosition()) {
      case LEFT_BOTTOM:
        params = new FrameLayout.LayoutParams(paddedWidth, paddedHeight, Gravity.BOTTOM);
        params.setMargins(padding, params.topMargin, params.rightMargin, bottomOffset);
        break;
      case LEFT_TOP:
        params = new FrameLayout.LayoutParams(paddedWidth, paddedHeight, Gravity.LEFT);
        params.setMargins(padding, padding, params.rightMargin, params.bottomMargin);
        break;
      case RIGHT_TOP:
        params = new FrameLayout.LayoutParams(paddedWidth, paddedHeight, Gravity.RIGHT);
        params.setMargins(params.leftMargin, padding, padding, params.bottomMargin);
        break;
      default:
        params = new FrameLayout.LayoutParams(paddedWidth, paddedHeight, Gravity.RIGHT | Gravity.BOTTOM);
        params.setMargins(params.leftMargin, params.topMargin, padding, padding);
    }
    return params;
  }

  /**
   * Picks the source bitmap by media type and scales it so the longer side becomes 50dp, keeping
   * the ratio. For example, a 100x33 source with 50dp equal to 150px becomes 150 wide and
   * 150*33/100 high, with the int cast truncating the height to about 49. Smaller sources are
   * scaled up the same way.
   */
  private Bitmap createButtonBitmap() {
    Bitmap src = null;
    MediaInfo mediaInfo = adData.getSkipConfig();
    // Stays empty when a bitmap is taken from a file, so the decode step below is skipped for it.
    String base64Skip = "";

    // 媒体素材图片关闭按钮本地资源
    switch (mediaInfo.getMediaType()) {
      // TYPE1 and TYPE2 each use a fixed image embedded as a base64 string, with no file access.
      case TYPE1:
        base64Skip = "iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAYAAAAvdw6LAAAF7UlEQVR4Ae2aAxArOxSGX41n27Zt27Zt27Zt27Zt+13b9u37O/Nn5p8z293cvdjqzHyzbbJJNvlzkpNtp2paa1vbKpVKqj0KdSZIlUbvQFZITc5ynnWnJ7Q+e39dicIOZYUMSMXtnG/+JBcF+N7L67RgF7CgpidmToCQ/JzNp1hzgHnBnCDvKUqW5eYBc4PiJOxDQb97lMnxuiDoAPbk93ySYmTM9yJnTDFiVs0DPgH9wLdgOelk4IDxuhD4HPQCf4FNJD/281OQy8D+OuCegiwAfga7JCMIZ7IM7kzgCPAQeAd8xOsT4HKwO5hbB4ADOwBUbRRYPawz0vklwSDgbCfJjy0IP7/FOi8EeREq7SHIL2BX6UNiYqwGfgBR9oh2jJ3owLxeYJUIQbIiSH+pd8dJKMjjUu+7YBltv14F0Vk+P/gPqP3DJeUb0BEMBRWKljeCdGFef7Aq0/WetOAEmREcBE4GR+tG6iaKBhPy3ZEOEeRZ8diq9QYHqiggVVeCmAe6QoToAQ4Gs4DpwPRgPrA6uJAUagjSj4JoJ9Pxoywd7NB0+/kZEWSM9O1uMIOsDpkAQX5NSpC0zJaPgbNL/ENKRibBguSDBlhm9wQbvWouMLU+i15VEBFjNK/Ow9dRb7EekrQgM4CfgLPjJMQtkkJQuBskiOwhZV5XBg+Ch8FL4HCmTw+uAy+A+8ESUvcqDCxeBlsxpL4d/M6l9At69bxmtltBVIixpGojwClyf0mW7sQ9pMh9wtlXYLEaXpGXcpkwD2HeEhxAZ3+DZZk3H+gjeRtJuT0k/TPwGwiyv8AKNhiwgoiNN2nPgfml3ML1sofcwAccyet/nL17gRXBNPa1RMiStRbTF2PnnH0D5pB65pSBHgTWlbwdOHBjpfzr4HxwB+gt6V/r84UJIjYGjHd9FQHmoBfuknSUNZ8sW9Z6M9q6xoaPKogM7KKgZOr7i16ny8OcTK/acLCe1L0TGMe8IeAYM4F2BoOl/sN8BREbZ/Iv5/L6Pdg9yYNhWtbPeyhALesP9jZiLgA6gwqF2YZ7hbPOcnrPVvERRLzjW4phQ+nHpI1nYggyHoyRdt4Ea9OT90hMEBVFTt57gKu5THR3M0q8YGUNe+WeAeA/4xmrG4/KTKAgX4FpJUIr8PNJ0s6XGnlplBXiHZp3NcvNzWV010QFCTsv0HOuNS5+sdyzIOghs64ig3mHXeJieQj3CHOwPNiEsjN6eogK0RFsz2LJn9TtW157ClajSzt7wEQmXZneHbwmAzESHKDBQExBpme6lj/GeMg0EYKM50HR2Qtg/rp6dRJycMuTkqQ/L525xwjSWQRZGdwk9w4FG0TsIcNCBPlCBqwkn2/WwQ3bQ1jXGGnrVNPfQj2c1FPyo8yaYIaQe3fjwDo7Q/I0yhoMlmL6Z2ZpWNQ3ylJBeM+czNJJ0EHqP6mGIGOMl3yn7Yi4dXVSnxf8waXhenA82BfszWXhITBINvWeYHGz7naSEHktpi8K/gTOPjHLyhzgDwlt1zWCjJey7/FssiTYDHwoeR3AHFYQ8QZnd4GZ9EVlvb1czEhkMRJEGju4S8A5pJcsT6tJG6uD/mbdLslE6ChLygZGkIrk6ZlojMnbIeCk/qTc08f+WKVLtZatlyWrAM7lg+iM0k53BY+b1yJZff8js3VFphd53YUDOYR1XcD02cH38oZ5raCDIe+5UZ9N0rfU55HPL8rZYmkd+Lr/gcq8SV2Np+BDwOFcujYF84eUy3F5WgYsJh5gzzZL8p6lQJoswrQluGFnAvaQz0CO9+4PDgObg2n1eaRsipPnDpl0Gear+XtIvZr8YOQldIy/4uRrhL3lqL/7yDUPFghZosIEmZ9nmp0TFSTo1ziHpnmWT1lxbN1B5XRgjCDfgOlcflRboT9sRQuyEOhYF/860U4pU7BpHZgdJVz9Ckzj7aHiOTHanYf7zlaa3qqmA7Ozbt766mQyBzhZMBcot//n6+ch6Sn01qIthpmps4D1wSZgZY2gptD/lCF825pmZv4P/lnrtCeNEqgAAAAASUVORK5CYII=";
        break;
      case TYPE2:
        base64Skip = "iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAMAAAAYqf65AAACmlBMVEX///8AAAD9/f3+/v78/Pz7+/vn5+fy8vLm5ub39/f19fX09PTo6Ojl5eX29vbz8/P4+PjT09NjY2PW1tZkZGTV1dU4ODjp6elxcXHR0dHx8fHu7u7Q0NDFxcXv7+9ycnLU1NTk5OS/v79zc3Pc3Nzw8PDf39/6+vrX19ekpKSurq7s7Oze3t6fn5/j4+NnZ2czMzPHx8fi4uLr6+uTk5O9vb3S0tLq6urh4eG4uLjGxsZDQ0NcXFyioqJlZWV2dnbg4OCamppCQkJGRkacnJyYmJiysrJAQEBISEisrKxra2uPj491dXWoqKilpaVHR0dwcHCwsLCNjY1FRUWOjo4/Pz9/f3+QkJB5eXnExMSCgoKtra1KSkqBgYFJSUnCwsL5+flvb2+UlJR8fHwxMTGqqqqenp6IiIgYGBibm5tZWVkXFxcGBgaDg4MsLCx3d3ft7e2KioqZmZlTU1PPz886OjonJydERETOzs4fHx+VlZW3t7ciIiIdHR3a2trY2NgHBweMjIw7OzttbW2+vr50dHQuLi4oKCinp6fNzc3JycmAgIDMzMx7e3skJCSLi4tPT08ODg68vLympqZdXFwjIyNQUFDZ2dmzs7NaWVnIyMi5ubm7u7tdXV1hYWF9fX1MTEwICAidnZ3Ly8ugoKC2trZiYWHi4eHBwcEcHBwNDQ20tLQPDw9sa2uhoaE+Pj45ODiSkpIgICCWlpZOTk4VFRVYWFiXl5fh4OACAgLKysrAwMBXV1doaGgvLy8wMDCjo6NgYGCpqalubm4DAwMyMjJfXl7o5+dWVlZeXV0qKio8PDx+fn49PT1ZWFhfX181NTWEhIQUFBSGhoYQEBC6urppaWl4eHiRkZHDw8NqampSUlJcW1sLCwudZbJwAAAExklEQVR4Xr2Wg7MkSxfEM8/pHuPatu21bdu2bfvZtm2bn83/5UX33J6eu3F3Y2Nf3JcxUZURUxO/yTqnugtPvj5+1qgB1Kzxc15CU0eBJ3MA5SlIH4c9tRhg5S5FRjFMGTAZYsIzChk+CAZQgsxp/UBUJMEqblHxpe5PLGMgFIeoYYUz1AG54w0oYrh8d2nMiBMi92Ev3CTiwrXsdKrRu74zvye3X8r1fIXZUVIBqCLSAhiwZKDijbALEWhFc/uyvLCp0JWc77epgnwyG9IvpfVYWF2KIpDGZwAVlE+sAURtyPPPheIQwfZ5r9BSWwSyk0ssiMLAAjIPogqo9t0c/xV+4oHhMASBFay2TfQ9TmoFxIJ0/c/jQAwkLSFTZq6bzs8LYGzgn5MgKqro7GnOhaqqKDQhkSCZZDdiZHtpMIt32xDvP8g78gBRQdfgOMTEBXKCH6j07Q5ARnBhEkw4BRQ40oS2eJtbOTkAiVemcjqnxiAp/JZckwQ1+yZ5gOszIbFiqw1B8P6iMkTTU6Mw64r8webupwvilRaEMli6lckQm9HZ82xy52QHksarB8j5DQC67kmAjCVLevvShgQQ3UEuQB6ZjpzHWD+U5MZ0J4ugm0uLFvKpWIUfGkdy8Tv8woEc5vojbMoXfOAmMVFEzln7UVcAMCzI4yInLIYFSUXOp+QdMxbdx5FhZwP9Z/hXjOUTHhiKKrLx5Zpd5BAHci+5eS85orL4wYQkOoEkMwpneGFBTgTrrWiKDhuSxUu5QPZZfuUc4g7yBZQd4SMQGDuY1gBkPspqF/IheXgvhzW/6nMgotDU10p/IrkqBzKGV9rIbsBEtg0p5CIAxhZe8vcWYScH56JyNrdFgMzxrAFgnuFUF0K++yJ5V1WKC4EACIQuZpF3Qdt4J/kvQKQXksXzUOhansqJtb9vFv87782VaWQyUEbmw0BwRR/IW2RKFcJ/8LgQiKEAKuawHjjIxkYuLoMacciUWNcVeiFQxSE6el9x1IKYCGS5kAPHr5JjvMBwt7vipyw8kl9Ax3Be3VBuDKEyvl0TAPhLOdu0Uwcnc2L7spKP/72FJ31oyIjtZqkL+WwT/7QMMBMPoyDvQm5kub94NtkD2cCFqPsLV0WADrIKOdM5txU4bfeCQlD0N7bDUtVm/h3+bUwZDiQPck58Cu/kP1sA6fNYEczktNK5hZvIa37IQesBmU9ei2C/fU7+QzaNnkT+LmAHkTb+PgRTTPiHcWgQF8ld9etIjrYh0YnkFD9EYCQmMXD5j7T05aIgoEM40w8cOsexSD939hhyTnHu1yQn1UIAgSeFQzRWnPZvVhdBSxaTrB7ttPCg1dmAocB1SRBsSd+fXFcOyxcUbxeFZPo8kuTzROAtZE3S0csVBhSWIh5f0DaKpJDPC6C2Y3cYgYYCAILy88XWBBvy3fcuxJFrFXFFre5yv1RncKyijwyBSsxh+A8JSVRE1Rrcd7yKiGUNRIdxDSAifV/8rlVR+yO9YFGgN8mPCZB+/pGbzdvIamu+iVT78wp/y3J1ITeWILqEMwDFravf28rNF0pt2IvblNj3rlu4QSoAuW3ZN8g9rb/BXbgpuTzUOYAKlaePw/GT+0b+Wg260WzZfT///xdL4xWenMFdsgAAAABJRU5ErkJggg==";
        break;

      // 默认图片缓存地址
      default:
        // For other media types the button image comes from the config's cached file. It is
        // decoded only if the file exists, and the file path is logged first.
        final File file = mediaInfo.getFile();
        Logger.log("skip button image:" + file.toString());
        if(file.exists()) {
          src = BitmapFactory.decodeFile(file.getAbsolutePath(), new BitmapFactory.Options());
        }
        // Runs both when the file is missing and when decoding it yields null, so those cases use
        // the embedded image instead.
        if (src == null) {
          base64Skip = "iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAYAAAAvdw6LAAAF7UlEQVR4Ae2aAxArOxSGX41n27Zt27Zt27Zt27Zt+13b9u37O/Nn5p8z293cvdjqzHyzbbJJNvlzkpNtp2paa1vbKpVKqj0KdSZIlUbvQFZITc5ynnWnJ7Q+e39dicIOZYUMSMXtnG/+JBcF+N7L67RgF7CgpidmToCQ/JzNp1hzgHnBnCDvKUqW5eYBc4PiJOxDQb97lMnxuiDoAPbk93ySYmTM9yJnTDFiVs0DPgH9wLdgOelk4IDxuhD4HPQCf4FNJD/281OQy8D+OuCegiwAfga7JCMIZ7IM7kzgCPAQeAd8xOsT4HKwO5hbB4ADOwBUbRRYPawz0vklwSDgbCfJjy0IP7/FOi8EeREq7SHIL2BX6UNiYqwGfgBR9oh2jJ3owLxeYJUIQbIiSH+pd8dJKMjjUu+7YBltv14F0Vk+P/gPqP3DJeUb0BEMBRWKljeCdGFef7Aq0/WetOAEmREcBE4GR+tG6iaKBhPy3ZEOEeRZ8diq9QYHqiggVVeCmAe6QoToAQ4Gs4DpwPRgPrA6uJAUagjSj4JoJ9Pxoywd7NB0+/kZEWSM9O1uMIOsDpkAQX5NSpC0zJaPgbNL/ENKRibBguSDBlhm9wQbvWouMLU+i15VEBFjNK/Ow9dRb7EekrQgM4CfgLPjJMQtkkJQuBskiOwhZV5XBg+Ch8FL4HCmTw+uAy+A+8ESUvcqDCxeBlsxpL4d/M6l9At69bxmtltBVIixpGojwClyf0mW7sQ9pMh9wtlXYLEaXpGXcpkwD2HeEhxAZ3+DZZk3H+gjeRtJuT0k/TPwGwiyv8AKNhiwgoiNN2nPgfml3ML1sofcwAccyet/nL17gRXBNPa1RMiStRbTF2PnnH0D5pB65pSBHgTWlbwdOHBjpfzr4HxwB+gt6V/r84UJIjYGjHd9FQHmoBfuknSUNZ8sW9Z6M9q6xoaPKogM7KKgZOr7i16ny8OcTK/acLCe1L0TGMe8IeAYM4F2BoOl/sN8BREbZ/Iv5/L6Pdg9yYNhWtbPeyhALesP9jZiLgA6gwqF2YZ7hbPOcnrPVvERRLzjW4phQ+nHpI1nYggyHoyRdt4Ea9OT90hMEBVFTt57gKu5THR3M0q8YGUNe+WeAeA/4xmrG4/KTKAgX4FpJUIr8PNJ0s6XGnlplBXiHZp3NcvNzWV010QFCTsv0HOuNS5+sdyzIOghs64ig3mHXeJieQj3CHOwPNiEsjN6eogK0RFsz2LJn9TtW157ClajSzt7wEQmXZneHbwmAzESHKDBQExBpme6lj/GeMg0EYKM50HR2Qtg/rp6dRJycMuTkqQ/L525xwjSWQRZGdwk9w4FG0TsIcNCBPlCBqwkn2/WwQ3bQ1jXGGnrVNPfQj2c1FPyo8yaYIaQe3fjwDo7Q/I0yhoMlmL6Z2ZpWNQ3ylJBeM+czNJJ0EHqP6mGIGOMl3yn7Yi4dXVSnxf8waXhenA82BfszWXhITBINvWeYHGz7naSEHktpi8K/gTOPjHLyhzgDwlt1zWCjJey7/FssiTYDHwoeR3AHFYQ8QZnd4GZ9EVlvb1czEhkMRJEGju4S8A5pJcsT6tJG6uD/mbdLslE6ChLygZGkIrk6ZlojMnbIeCk/qTc08f+WKVLtZatlyWrAM7lg+iM0k53BY+b1yJZff8js3VFphd53YUDOYR1XcD02cH38oZ5raCDIe+5UZ9N0rfU55HPL8rZYmkd+Lr/gcq8SV2Np+BDwOFcujYF84eUy3F5WgYsJh5gzzZL8p6lQJoswrQluGFnAvaQz0CO9+4PDgObg2n1eaRsipPnDpl0Gear+XtIvZr8YOQldIy/4uRrhL3lqL/7yDUPFghZosIEmZ9nmp0TFSTo1ziHpnmWT1lxbN1B5XRgjCDfgOlcflRboT9sRQuyEOhYF/860U4pU7BpHZgdJVz9Ckzj7aHiOTHanYf7zlaa3qqmA7Ozbt766mQyBzhZMBcot//n6+ch6Sn01qIthpmps4D1wSZgZY2gptD/lCF825pmZv4P/lnrtCeNEqgAAAAASUVORK5CYII=";
        }
    }
    // Decodes the chosen base64 string; when a file bitmap was loaded, the string is still empty
    // and that bitmap is kept.
    if (!TextUtils.isEmpty(base64Skip)) {
      src = AppUtils.decodeImage(base64Skip);
    }
    // Scale so the longer side fits into 50dp while keeping the aspect ratio
    return Bitmap.createScaledBitmap(src,
        (int)(AppUtils.dpToPx(context, 50) * src.getWidth() / Math.max(src.getWidth(), src.getHeight())),
        (int)(AppUtils.dpToPx(context, 50) * src.getHeight() / Math.max(src.getWidth(), src.getHeight())),
        true);
  }

  /**
   * The bitmap must be built first because its scaled size drives the layout params. Calling setup
   * after release would read the nulled adData and context.
   */
  public void setup()
  {
    // A transparent background leaves only the bitmap visible inside the padded area.
    setBackgroundColor(Color.TRANSPARENT);
    Bitmap bitmap = createButtonBitmap();
    FrameLayout.LayoutParams params = createLayoutParams(bitmap.getWidth(), bitmap.getHeight());
    setLayoutParams(params);
    setImageBitmap(bitmap);
  }

  /**
   * Returns the full footprint including padding, which callers can use to size or place nearby
   * views.
   */
  public int getPaddedWidth() {
    return paddedWidth;
  }
  public int getPaddedHeight() {
    return paddedHeight;
  }

  /**
   * Detaches the bitmap and drops the references to the ad data and context, so the view no longer
   * holds them; the padded size stays readable afterwards.
   */
  public void release() {
    setImageBitmap(null);
    adData = null;
    context = null;
  }
}
