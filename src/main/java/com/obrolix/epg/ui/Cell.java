/*
 * Draws the programme cells of an EPG grid onto a Canvas. drawEvents walks each visible channel
 * row, clips it to the area right of the channel column, and hands every event whose time span is
 * visible to drawEvent. drawEvent fills and strokes the cell, then may draw the event image under
 * a gradient, then the title, description, tags and time text. One Rect is recomputed by
 * setContainerBoundaries and then changed in place (left clamp, inset, top moved to the text
 * baseline), so the order of these steps matters. Scroll position, selection, focus, shared paints
 * and the image caches all live on the EPG object, and a bitmap that loads later triggers a
 * redraw.
 */
package com.obrolix.epg.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.obrolix.epg.EPG;
import com.obrolix.epg.EPGUtil;
import com.obrolix.epg.FontCache;
import com.obrolix.epg.model.Config;
import com.obrolix.epg.model.EPGEvent;
import com.obrolix.epg.model.Theme;

import java.util.Arrays;
import java.util.Objects;

public class Cell
{
	private final EPG mEPG;

	/**
	 * Minimum visible cell width in pixels, measured after the left edge is clamped to the channel
	 * column, that a focused event needs before its image is drawn.
	 */
	private static final int MIN_WIDTH_FOR_IMAGE = 300;

	public Cell(EPG epg, Rect epgRect, Paint paint)
	{
		mEPG = epg;
	}

	/**
	 * When the name is null or FontCache returns no typeface, the paint keeps its current
	 * typeface, so a setting from an earlier draw carries over.
	 */
	public void setFont(Paint paint, String typeKey, String customFontName)
	{

		if (customFontName != null) {
			Typeface tf = FontCache.get(customFontName, typeKey, mEPG.getContext());
			if(tf != null)
				paint.setTypeface(tf);
		}

	}

	/**
	 * containerRect is scratch space that drawEvent reuses for every event, and clipRect is
	 * overwritten for each row.
	 */
	public void drawEvents(Canvas canvas, Rect containerRect, Rect clipRect, Paint paint)
	{
		int lastVisibleChannelPosition = mEPG.getLastVisibleChannelPosition();
		for (int channelIndex = mEPG.getFirstVisibleChannelPosition(); channelIndex <= lastVisibleChannelPosition; channelIndex++)
		{
			// The clip starts at the right edge of the channel column in scrolled coordinates, so
			// cells scrolled to the left cannot paint over that column.
			clipRect.left = mEPG.getScrollX() + Theme.ChannelLine.getWidth();
			clipRect.top = mEPG.getTopFrom(channelIndex);
			clipRect.right = mEPG.getScrollX() + mEPG.getWidth();
			// The selected row is taller, so its clip uses the selected height.
			clipRect.bottom = clipRect.top + (channelIndex == mEPG.selectedRowIndex ? Theme.Cell.getSelectedHeight() : Theme.Cell.getHeight());
			canvas.save();
			canvas.clipRect(clipRect);
			{
				boolean processedFirstVisibleEvent = false;
				// The early break below works only if a row's events are in time order: once a
				// visible event has been drawn, the next invisible one ends the row.
				for (EPGEvent epgEvent : mEPG.epgData.getEvents(channelIndex))
				{
					if (!mEPG.isEventVisible(epgEvent.getStart(), epgEvent.getEnd()))
					{
						if (processedFirstVisibleEvent)
						{
							// if current is not visible and we past a visible one
							// it means we are done with the row
							break;
						}
						else
						{
							// if first event is not visible, just skip it and process next one
							continue;
						}
					}
					processedFirstVisibleEvent = true;
					drawEvent(canvas, channelIndex, epgEvent, containerRect, paint);
				}
			}
			canvas.restore();
		}
	}

	/**
	 * Paints one cell from its computed bounds in this order: background, border, optional image
	 * and gradient, title, description, tags, time.
	 */
	private void drawEvent(Canvas canvas, int channelIndex, EPGEvent epgEvent, Rect epgRect, Paint paint)
	{
		setContainerBoundaries(epgRect, epgEvent, channelIndex);


		Rect clipRect = new Rect();
		boolean hasImage;
		// Focus is matched by event id, so another object with the same id also counts as focused.
		boolean focused = mEPG.currentFocus != null  && mEPG.currentFocus.getId().equals(epgEvent.getId());

		if (focused)
		{
			paint.setColor(Theme.Cell.activeColor);
		}
		else
		{
			// highlight the selected event of the selected channel
			if (mEPG.selectedChannelPosition == channelIndex && mEPG.selectedEvent != null && mEPG.selectedEvent.getEnd() == epgEvent.getEnd())
			{
				// The selected event of the selected channel is matched by end time only.
				paint.setColor(Theme.Cell.activeColor);
			}
			else
			{
				if(epgEvent.isLive())
				{
					paint.setColor(Theme.CellLive.getBackgroundColor());
				}
				else
				{
					paint.setColor(Theme.Cell.getBackgroundColor());
				}
			}
		}
		// radius
		int cornerRadius = 0;
		if(epgEvent.isLive())
		{
			cornerRadius = Theme.CellLive.getBorderRadius();
		}
		else
		{
			cornerRadius = Theme.Cell.getBorderRadius();
		}


		// The fill is drawn first; drawEventContainer then strokes the border over it with the
		// same corner radius.
		RectF rectF = new RectF(epgRect);
		canvas.drawRoundRect(rectF,cornerRadius,cornerRadius, paint);

		drawEventContainer(canvas, channelIndex, epgEvent, epgRect);

		// clipRect keeps the unclamped cell bounds, so the image, gradient and tags stay aligned
		// to the cell's true right and bottom edges even when its left part is scrolled under the
		// channel column.
		clipRect.top = epgRect.top;
		clipRect.left = epgRect.left;
		clipRect.right = epgRect.right;
		clipRect.bottom = epgRect.bottom;

		if (epgRect.left < mEPG.getScrollX() + Theme.ChannelLine.getWidth())
		{
			epgRect.left = mEPG.getScrollX() + Theme.ChannelLine.getWidth();
		}
		// This is the visible width. A cell from x=100 to 500 with scrollX plus column width of
		// 250 gives 500-250=250, which is below 300, so no image is drawn.
		int imageWidth = epgRect.right - epgRect.left;

		if (imageWidth >= MIN_WIDTH_FOR_IMAGE && focused && !(epgEvent.getImage().isEmpty()))
		{
			hasImage = true;
		}
		else
		{
			hasImage = false;
		}

		// Draw image first so the texts are drawn over it
		if (hasImage && Config.getExpandOnFocus())
		{
			// save and restore undo the rounded clip path that drawImage sets, so the text below
			// is not clipped to the image.
			canvas.save();

			this.drawImage(canvas, channelIndex, epgEvent, clipRect);
			this.drawGradient(canvas, clipRect, epgEvent.isLive());

			canvas.restore();
		}
		// set cell container for the rest of drawings
		setContainerBoundaries(epgRect, epgEvent, channelIndex);

		if (epgRect.left < mEPG.getScrollX() + Theme.ChannelLine.getWidth())
		{
			epgRect.left = mEPG.getScrollX() + Theme.ChannelLine.getWidth();
		}


		// inner padding for the texts
		epgRect.inset(Theme.Cell.getInnerPadding(), 0);

		// event name
		String title = epgEvent.getName();

		// The title style is set before formatString, because breakText measures with the paint's
		// current size and typeface.
		paint.setTextSize(Theme.Cell.getTitleTextSize());
		setFont(paint, "bold", Theme.Cell.getTitleFontFamily());
		paint.setColor(focused ? (epgEvent.isLive()?Theme.CellLive.activeTextColor:Theme.Cell.activeTextColor) : Theme.Cell.getTitleColor());
		title = formatString(paint, epgRect.right - epgRect.left, title);


		paint.getTextBounds(title, 0, title.length(), mEPG.mMeasuringRect);
		// The title baseline depends on what follows it. With a cell height of 100 and title
		// bounds of 20 high, top moves by 50-10=40. With no time or description, a text size of 24
		// moves it by 50+6=56. The normal height is used even for a selected row.
		if(Config.getShowTimeInCell() || Config.getShowDescriptionInCell())
		{
			epgRect.top += (Theme.Cell.getHeight() / 2) - (mEPG.mMeasuringRect.height() / 2);
		}
		else
		{
			epgRect.top += (Theme.Cell.getHeight() / 2) + (Theme.Cell.getTitleTextSize() / 4);
		}
		// drawText uses epgRect.top as the baseline, and epgRect.top keeps that value as the
		// reference for the description and the time.
		canvas.drawText(title, epgRect.left, epgRect.top, paint);

		// vertical offset of the time text, set below the description when one is drawn
		int titleDrawY = 0;

		boolean hasDescription =!(epgEvent.getDescription().isEmpty()) &&  focused;

		int visibleRectWidth = epgRect.right - epgRect.left;
		// Integer division makes this true for any visible width of 2 or more. A width of 1 gives
		// 1/2=0, which is false.
		boolean hasEnoughSpace = visibleRectWidth / 2 > 0;

		if (hasDescription && hasEnoughSpace && Config.getShowDescriptionInCell())
		{
			int availableWidth = epgRect.right - epgRect.left;

			if (hasImage)
			{
				// Room is reserved for 70% of the image's scaled width plus inner padding. A width
				// of 600, an image 400 wide and padding 10 leave 600-290=310.
				availableWidth = (int) (availableWidth - (epgEvent.getImageWidthWithAspectRatio() * .7 + Theme.Cell.innerPadding));
			}

			if (availableWidth > 0)
			{
				TextPaint textPaint = new TextPaint();

				textPaint.setTextSize(epgEvent.isLive() ? Theme.CellLive.subtitleTextSize : Theme.Cell.subtitleTextSize );
				textPaint.setColor(epgEvent.isLive()?Theme.CellLive.activeTextColor:Theme.Cell.activeTextColor);
				// The description is pre-truncated to the configured line count, then StaticLayout
				// wraps it at the same width.
				String description = formatMultilineString(textPaint, epgEvent.getDescription(), availableWidth, Config.getSubtitleLineCount()); //maxlines
				StaticLayout staticLayout = new StaticLayout(description, textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
				canvas.save();

				// The description starts one title-height below the title baseline.
				canvas.translate(epgRect.left, epgRect.top + mEPG.mMeasuringRect.height());
				staticLayout.draw(canvas);
				canvas.restore();

				// The layout height plus 20 later pushes the time text below the description. It
				// stays 0 when no description is drawn.
				titleDrawY = staticLayout.getHeight() + 20;  // 20 is padding below the description
			}
		}
		// Tags are placed against the full cell bounds in clipRect, not the inset text area.
		this.drawTags(canvas,epgEvent,focused,clipRect);
		if (Config.getShowTimeInCell())
		{
			// The time baseline sits one time-text size plus 10 below the title baseline, then
			// moves down by titleDrawY when it is drawn.
			epgRect.top += Theme.Cell.getTimeTextSize() + 10;

			final String timeFontType = Theme.Cell.getTimeFontType();
			// Other values leave the previous typeface in place, and setFont below can still
			// replace it with a custom family.
			switch (timeFontType)
			{
				case "normal":
					paint.setTypeface(Typeface.DEFAULT);
					break;
				case "bold":
					paint.setTypeface(Typeface.DEFAULT_BOLD);
					break;
			}
			paint.setTextSize(Theme.Cell.getTimeTextSize());
			setFont(paint, "normal", Theme.Cell.getSubtitleFontFamily());
			paint.setColor(focused ? (epgEvent.isLive()?Theme.CellLive.activeTextColor:Theme.Cell.activeTextColor) : Theme.Cell.getTimeColor());
			String timeText = EPGUtil.getDayText(epgEvent.getStart(), epgEvent.getEnd(), null,false);
			timeText = formatString(paint, epgRect.right - epgRect.left, timeText);
			canvas.drawText(timeText, epgRect.left, epgRect.top + titleDrawY, paint);
		}

	}

	/**
	 * Maps the event's start and end times to x positions and the channel row to y. Example: row
	 * top 200, padding 4 and normal height 80 give top 204 and bottom 200+80=280. The right edge
	 * is pulled in by the padding, which leaves a gap between neighbouring cells.
	 */
	private void setContainerBoundaries(Rect containerRect, EPGEvent epgEvent, int channelIndex)
	{
		containerRect.left = mEPG.getXFrom(epgEvent.getStart());
		containerRect.top = mEPG.getTopFrom(channelIndex) + Theme.Cell.getPadding();
		containerRect.right = mEPG.getXFrom(epgEvent.getEnd()) - Theme.Cell.getPadding();
		containerRect.bottom = (containerRect.top - Theme.Cell.getPadding()) + (channelIndex == mEPG.selectedRowIndex ? Theme.Cell.getSelectedHeight() : Theme.ChannelLine.getHeight());
	}

	/**
	 * Both tags are anchored to the bottom-right corner of the cell, half the inner padding above
	 * the bottom edge. The live tag takes the rightmost slot and the catch-up tag shifts left of
	 * it.
	 */
	private void drawTags(Canvas canvas, EPGEvent epgEvent, boolean focused,Rect clipRect)
	{
		String liveTag = Config.getLiveTagShownCondition();
		String catchUpTag = Config.getCatchupTagShownCondition();

		boolean liveTagEnabled = false;
		// The live tag shows when the condition is "always", or when it is "onFocus" and the cell
		// is focused. Any other value hides it.
		if(epgEvent.isLive() && (
				Objects.equals(liveTag, "always")
						|| (Objects.equals(liveTag, "onFocus") && focused)
		)) {
			// add live tag
			int padding = Theme.Cell.getInnerPadding();

			int endX = clipRect.right - padding;
			int endY = clipRect.bottom - padding/2;

			RectF rect = new RectF(
					endX - Theme.LiveTag.width,
					endY - Theme.LiveTag.height,
					endX,
					endY
			);
			Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			_paint.setStyle(Paint.Style.FILL);
			_paint.setColor(Theme.LiveTag.color);
			canvas.drawRoundRect(rect, Theme.LiveTag.borderRadius, Theme.LiveTag.borderRadius, _paint);
			Paint textPaint = new Paint();
			textPaint.setColor(Theme.LiveTag.textColor);
			textPaint.setTextSize(Theme.LiveTag.fontSize);
			textPaint.setTextAlign(Paint.Align.CENTER);
			setFont(textPaint, Theme.LiveTag.fontType, Theme.LiveTag.fontFamily);
			float xPos = rect.centerX();
			// Ascent is negative, so subtracting half of descent+ascent moves the baseline down
			// and centres the glyphs vertically in the tag.
			float yPos = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2 ;

			canvas.drawText(Theme.LiveTag.text, xPos, yPos, textPaint);
			liveTagEnabled = true;
		}

		// On a live event the catch-up tag appears only when replay-on-live is enabled.
		if(epgEvent.isCatchup() && (!epgEvent.isLive() || Config.isReplayOnLiveEnabled()) && (
				Objects.equals(catchUpTag, "always")
						|| (Objects.equals(catchUpTag, "onFocus") && focused)
		)) {
			// add catchup tag
			int padding = Theme.Cell.getInnerPadding();

			int endX = clipRect.right;
			// With a right edge of 500, padding 10 and a live tag 60 wide, endX=500-80=420, which
			// leaves one padding gap between the two tags.
			if(liveTagEnabled)
				endX -= padding * 2 + Theme.LiveTag.width;
			else
				endX -= padding;
			int endY = clipRect.bottom - padding/2;


			RectF rect = new RectF(
					endX - Theme.CatchupTag.width,
					endY - Theme.CatchupTag.height,
					endX,
					endY
			);
			Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			_paint.setStyle(Paint.Style.FILL);
			_paint.setColor(Theme.CatchupTag.color);
			canvas.drawRoundRect(rect, Theme.CatchupTag.borderRadius, Theme.CatchupTag.borderRadius, _paint);
			Paint textPaint = new Paint();
			textPaint.setColor(Theme.CatchupTag.textColor);
			textPaint.setTextSize(Theme.CatchupTag.fontSize);
			textPaint.setTextAlign(Paint.Align.CENTER);
			setFont(textPaint,Theme.CatchupTag.fontType,Theme.CatchupTag.fontFamily);
			float xPos = rect.centerX();
			float yPos = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2 ;


			canvas.drawText(Theme.CatchupTag.text, xPos, yPos, textPaint);
		}
	}

	/**
	 * The stroke paint is shared through the EPG, so its colour and width are set on every call
	 * before the border is drawn.
	 */
	private void drawEventContainer(Canvas canvas, int channelIndex, EPGEvent epgEvent, Rect epgRect)
	{
		RectF rectF = new RectF(epgRect);
		int borderRadius = 0;
		if(epgEvent.isLive())
		{
			borderRadius = Theme.CellLive.getBorderRadius();
		}
		else
		{
			borderRadius = Theme.Cell.getBorderRadius();
		}

		mEPG.mStrokePaint.setColor(Theme.Cell.getBorderColor());
		mEPG.mStrokePaint.setStrokeWidth(epgEvent.isLive() ? Theme.CellLive.getBorderWidth() : Theme.Cell.getBorderWidth());

		canvas.drawRoundRect(rectF, borderRadius, borderRadius, mEPG.mStrokePaint);
	}

	/**
	 * A cached bitmap is drawn flush to the cell's right edge. Otherwise one load per URL is
	 * started, and this frame draws no image.
	 */
	private void drawImage(Canvas canvas, int channelIndex, final EPGEvent epgEvent, Rect epgRect)
	{
		epgRect.top = mEPG.getTopFrom(channelIndex);
		epgRect.bottom = epgRect.top + Theme.CellLive.getSelectedHeight();
		final String imageURL = epgEvent.getImage();

		if (mEPG.mChannelImageCache.containsKey(imageURL))
		{
			Bitmap channelImage = mEPG.mChannelImageCache.get(imageURL);
			// The width comes from the value that onBitmapLoaded stored on the event.
			epgRect.left = epgRect.right - epgEvent.getImageWidthWithAspectRatio();
			epgRect.top = mEPG.getTopFrom(channelIndex) + Theme.Cell.getPadding() + 1;  // nudge a bit to fit better
			if (channelIndex == mEPG.selectedRowIndex)
			{
				epgRect.bottom = epgRect.top + Theme.Cell.getSelectedHeight() - Theme.Cell.getPadding();
			}
			else
			{
				epgRect.bottom = epgRect.top + Theme.ChannelLine.getHeight() - Theme.Cell.getPadding();
			}
			// small bottom offset for the image
			epgRect.bottom-=2;
			Path path = new Path();
			// The clip path starts 20 pixels right of the image's left edge, so the image's left
			// strip is cut off.
			RectF rectf = new RectF(epgRect.left+20, epgRect.top, epgRect.right, epgRect.bottom);
			path.addRoundRect(rectf, Theme.CellLive.getBorderRadius(), Theme.CellLive.getBorderRadius(), Path.Direction.CW);
			canvas.clipPath(path);
			canvas.drawBitmap(channelImage, null, epgRect, mEPG.mPaint);
		}
		else if(!mEPG.mChannelImageTargetCache.containsKey(imageURL))
		{
			// The target map keys loads by URL, so a URL still loading is not requested again.
			mEPG.mChannelImageTargetCache.put(imageURL, new Target()
			{
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
				{
					// Stores the bitmap width as the image width, caches the bitmap, redraws the
					// grid, and then frees the URL's slot. A failed load leaves the entry in
					// place, so that URL is not requested again.
					epgEvent.setImageWidthWithAspectRatio(bitmap.getWidth());
					mEPG.mChannelImageCache.put(imageURL, bitmap);
					mEPG.redraw();
					mEPG.mChannelImageTargetCache.remove(imageURL);
				}

				@Override
				public void onBitmapFailed(Exception e, Drawable errorDrawable)
				{
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable)
				{
				}
			});


			// The requested size is the full cell width by the live selected height, taken from
			// epgRect as drawImage set it above.
			EPGUtil.loadImageInto(mEPG.getContext(),imageURL,epgRect.right-epgRect.left,epgRect.bottom-epgRect.top,mEPG.mChannelImageTargetCache.get(imageURL),false);
		}
		
	}

	/**
	 * breakText returns how many characters fit. For 20 characters of which 12 fit, the result is
	 * the first 8 plus "...". When everything fits, maxChars equals the text length and the whole
	 * text is returned.
	 */
	private String formatString(final Paint paint, final int maxWidth, final String text)
	{
		final int maxChars = paint.breakText(text, true, maxWidth, null);
		String finalText = text;
		final String poi = "...";
		final int poiLength = poi.length();

		if (text.length() > maxChars)
		{
			finalText = text.substring(0, Math.max(maxChars - poiLength - 1, 0)) + poi;
		}
		else
		{
			finalText = text.substring(0, maxChars);
		}
		return finalText;
	}
	
	/**
	 * Word-wraps into at most maxLinesAllowed lines, using the first line's character count as the
	 * budget for each line. The lines are joined with spaces, so StaticLayout does the real
	 * wrapping.
	 */
	private String formatMultilineString(Paint textPaint, String text, final int maxWidth, final int maxLinesAllowed)
	{
		if (text == null)
		{
			return "";
		}

		// With fewer than two lines the result is a single-line truncation.
		if (maxLinesAllowed < 2)
		{
			return formatString(textPaint, maxWidth, text);
		}
		
		final int firstLineMaxWidth = textPaint.breakText(text, true, maxWidth, null);
		final int textLength = text.length();
		final String poi = "...";
		final int poiLength = poi.length();

		if (textLength <= firstLineMaxWidth)
		{
			return text;
		}
		else
		{
			final String[] lines = new String[maxLinesAllowed];
			Arrays.fill(lines, "");
			final String[] words = text.split("\\s");
			int traversedWords = 0;
			int currentLineIndex = 0;

			while (traversedWords < words.length)
			{
				if (traversedWords == 0)
				{
					// When the budget leaves no room beyond the ellipsis, only "..." is returned.
					if (firstLineMaxWidth <= poiLength) // not enough space for more than the 3 points
					{
						return  poi;
					}
					else
					{
						if (words[traversedWords].length() > firstLineMaxWidth) // even the first word not enough
						{
							// A first word longer than the budget is cut. A budget of 8 gives its
							// first 4 characters plus "...".
							return words[traversedWords].substring(0, firstLineMaxWidth - poiLength - 1).concat(poi);
						}
					}
				}

				final String currentWord = words[traversedWords];

				// Once every line is filled, further words are appended to the last line while its
				// length stays under budget-1, whatever each word's length.
				if (currentLineIndex == maxLinesAllowed)
				{
					String lastLine = lines[currentLineIndex - 1];

					if (!lastLine.isEmpty() && firstLineMaxWidth - lastLine.length() - 1 > 0)
					{
						lines[maxLinesAllowed - 1] = lines[maxLinesAllowed - 1].concat(String.format(" %s", currentWord));
					}
					else
					{
						break;
					}
				}
				else if (lines[currentLineIndex].length() + currentWord.length() + 1 >= firstLineMaxWidth) // + 1 for the whitespace
				{
					// The line index moves on without consuming the word, so the same word is
					// tried again on the next line.
					currentLineIndex++;
					continue;
				}
				else
				{
					lines[currentLineIndex] = lines[currentLineIndex].concat(String.format(" %s", currentWord));
				}

				traversedWords++;
			}

			// When words are left over, the last line is shortened to fit both its own length and
			// the budget, then ends with an ellipsis.
			if (traversedWords < words.length)
			{
				final String lastLine = lines[maxLinesAllowed - 1];
				lines[maxLinesAllowed - 1] = lastLine.substring(0, Math.min(Math.max(firstLineMaxWidth - poiLength - 1, 0), Math.max(lines[maxLinesAllowed - 1].length() - poiLength - 1, 0))).concat(poi);
			}

			// Each word was added with a leading space, so trim removes the leading space and any
			// trailing one from empty lines.
			return String.join(" ", lines).trim();
		}
	}

	/**
	 * The gradient runs diagonally from the top-left to the bottom-right corner. It holds the
	 * active colour over the first 30%, fades to transparent by 70% and stays transparent after
	 * that, so the cell's left side blends over the image.
	 */
	private void drawGradient(Canvas canvas, Rect epgRect, boolean isLive)
	{
		int startColor;
		int endColor;


		if (isLive)
		{
			endColor = Theme.CellLive.activeColor;
		}
		else
		{
			endColor = Theme.Cell.activeColor;
		}
		startColor = endColor;

		int[] colors = new int[]{startColor, startColor, 0, 0};
		float[] positions = new float[]{0f, .30f, .70f, 1f};

		LinearGradient currentGradient = new LinearGradient(epgRect.left, epgRect.top, epgRect.right, epgRect.bottom, colors, positions, Shader.TileMode.CLAMP);

		mEPG.mShaderPaint.setShader(currentGradient);

		RectF rectF = new RectF();
		rectF.left = epgRect.left;
		rectF.top = epgRect.top;
		rectF.right = epgRect.right;
		rectF.bottom = epgRect.bottom;

		final int roundRadius = 4;
		canvas.drawRoundRect(rectF, roundRadius, roundRadius, mEPG.mShaderPaint);
	}
}
