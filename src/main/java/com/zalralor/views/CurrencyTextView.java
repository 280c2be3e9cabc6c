package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.math.BigDecimal;

/**
 * A field for an amount of money. getAmount reads the number typed, ignoring currency signs and
 * grouping separators; an empty or unreadable field is worth 0.
 */
public class CurrencyTextView extends EditText
{
	public static final String TAG = CurrencyTextView.class.getName();

	public CurrencyTextView(Context context)
	{
		super(context);
	}

	public CurrencyTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CurrencyTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public BigDecimal getAmount()
	{
		String text = getText() == null ? "" : getText().toString();
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// Only digits and '.' are kept: "$1,234.50" gives "1234.50". Any other character, a
			// minus sign included, is dropped.
			if (Character.isDigit(c) || c == '.')
			{
				digits.append(c);
			}
		}
		try
		{
			// An empty string, or more than one '.', makes BigDecimal throw, and the field then
			// reads as 0.
			return new BigDecimal(digits.toString());
		}
		catch (NumberFormatException e)
		{
			return BigDecimal.ZERO;
		}
	}
}
