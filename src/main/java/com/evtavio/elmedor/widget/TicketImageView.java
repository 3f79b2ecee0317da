/*
 * Draws texts over an image, and each text takes its size, vertical position, colors and wrap flag
 * by index from a ticket style. setDescriptor must run before setTexts and drawing, because it
 * supplies the style and builds the color arrays that setTexts may override per text. Single-line
 * texts shrink until they fit, wrapped texts break at spaces, and both are centred horizontally.
 */
package com.evtavio.elmedor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.lobby.SpinAndGoTicketStyle;

public class TicketImageView extends MatchingImageView
{
	Paint paint = new Paint();
	private SpinAndGoTicketStyle descriptor;
	private String[] texts;
	private int[] textColors;
	private int[] selectedTextColors;
	boolean selected;
	private boolean enabled = true;

	public TicketImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Style sizes and positions are fractions of the view height, and text widths are compared
		// against the view width.
		int y = getHeight();
		int y2 = getWidth();

		boolean[] multiline = descriptor.getFlags();
		if (texts != null)
		{
			for (int i = 0; i < texts.length; i++)
			{
				float size = descriptor.getSizes()[i];
				paint.setTextSize(y * size);
				paint.setTypeface(ElmeDorApp.getInstance().getMonospaceTypeface());
				paint.setColor((selected && enabled) ? selectedTextColors[i] : textColors[i]);
				paint.setAntiAlias(true);
				float x1 = paint.measureText(texts[i]);
				if (!multiline[i])
				{
					// The size shrinks by 10% per step until the text plus 10% slack fits. At
					// width 150, a text 180 px wide takes three steps (about 162, 146 and 131 px)
					// before 131 × 1.1 fits.
					while (x1 * 1.1 > y2)
					{
						size *= 0.9;
						paint.setTextSize(y * size);
						x1 = paint.measureText(texts[i]);
					}
					// The baseline moves up by a third of the size reduction, measured in height
					// fractions.
					float offset = (descriptor.getSizes()[i] - size) / 3.0f;
					canvas.drawText(texts[i], (y2 - x1) / 2.0f, y * (descriptor.getPositions()[i] - offset), paint);
				}
				else
				{
					if (texts[i].trim().length() > 0)
					{
						String[] lines = texts[i].split(" ");
						String line = lines[0];
						float yPos = descriptor.getPositions()[i];
						
						int lineIndex = 0;
						// Words are added one at a time. When the next word would overflow, the
						// current line is drawn, yPos moves down one text size, and that word
						// starts the next line.
						while (lineIndex < lines.length-1)
						{
							lineIndex++;
							String newLine = line + " " + lines[lineIndex];
							float newX = paint.measureText(newLine);
							if (newX * 1.1 > y2)
							{
								x1 = paint.measureText(line);
								canvas.drawText(line, (y2 - x1) / 2.0f, y * yPos, paint);
								yPos += size;
								line = lines[lineIndex];
							}
							else
							{
								line = newLine;
							}
						}
						
						if (line.length() > 0)
						{
							x1 = paint.measureText(line);
							canvas.drawText(line, (y2 - x1) / 2.0f, y * yPos, paint);
						}
					}
				}
			}
		}
	}

	public void setDescriptor(SpinAndGoTicketStyle desc)
	{
		this.descriptor = desc;

		int nColors = descriptor.getTextColors().length;
		textColors = new int[nColors];
		selectedTextColors = new int[nColors];
		for (int i = 0; i < nColors; i++)
		{
			textColors[i] = androidx.core.content.ContextCompat.getColor(getContext(), descriptor.getTextColors()[i]);
			selectedTextColors[i] = androidx.core.content.ContextCompat.getColor(getContext(), descriptor.getSelectedTextColors()[i]);
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// This only records the flag used to pick colors and does not call the superclass. Neither
		// this method nor setSelectedState redraws the view.
		this.enabled = enabled;
	}

	public void setSelectedState(boolean selected)
	{
		this.selected = selected;
	}

	public void setTexts(String... texts)
	{
		this.texts = new String[texts.length];
		for (int i = 0; i < texts.length; i++)
		{
			// check for text colors

			int colorIdx = texts[i].toLowerCase().indexOf("<font color=\"");
			if (colorIdx >= 0)
			{
				// Skips the 13 characters of the opening font-color text so the substring starts
				// at the color value. If parsing fails, that index keeps the style's colors.
				colorIdx += 13;
				try
				{
					int endColorIdx = texts[i].indexOf('\"', colorIdx);
					int color = Color.parseColor(texts[i].substring(colorIdx, endColorIdx));
					selectedTextColors[i] = textColors[i] = color;
				}
				catch (Exception ex)
				{
					// ignore
				}
			}
			this.texts[i] = ElmeDorApp.removeHtml(texts[i]);
		}
	}
}
