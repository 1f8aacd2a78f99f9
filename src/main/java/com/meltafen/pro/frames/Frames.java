/*
 * Builds one shared list of Frame objects from the frames.txt asset on the first getInstance call,
 * then serves them by index. In the file, frames are separated by a blank line. Within a frame, a
 * line without a semicolon sets size and rate, and each line with one adds a FramePart. Each
 * frame's id equals its list position.
 */
package com.meltafen.pro.frames;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Frames
{
	private static Frames instance;
	private static ArrayList<Frame> frames = new ArrayList<Frame>();

	private Frames()
	{
	}

	/**
	 * The instance is assigned before loading, so a load that fails partway is never retried.
	 */
	public static Frames getInstance(Activity context)
	{
		if (Frames.instance == null)
		{
			Frames.instance = new Frames();
			Frames.createFrames(context);
		}
		
		return Frames.instance;
	}

	/**
	 * ID is the list index, so an out-of-range value throws IndexOutOfBoundsException.
	 */
	public Frame getFrameWithId(int ID)
	{
		return Frames.frames.get(ID);
	}

	public int getFramesCount()
	{
		return Frames.frames.size();
	}

	private static void createFrames(Activity context)
	{
		int frame_id = 0;
		
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("frames.txt")));
			String currentLine;
			
			while ((currentLine = reader.readLine()) != null)
			{
				Log.d("FRAME", frame_id + "");
				Frame frame = new Frame();
				frame.setFrame_id(frame_id);
				
				do
				{
					// For example, "100 50 true 2" gives width 100, height 50 and rate type 2;
					// with "false" no fourth token is read.
					if (currentLine.contains(";") == false) // Reading width, height and rate type.
					{
						Log.d("FRAME", "first");
						
						String[] size = currentLine.split(" ");
						
						int width    = Integer.parseInt(size[0]);
						int height   = Integer.parseInt(size[1]);
						boolean isWithRate = Boolean.parseBoolean(size[2]);

						frame.setWidth(width);
						frame.setHeight(height);
						frame.setWithRate(isWithRate);

						if (isWithRate == true)
						{
							int rateType = Integer.parseInt(size[3]);
							frame.setRateType(rateType);
						}
					}
					else // Reading frame parts.
					{
						Log.d("FRAME", "second");

						// For example, "10 20;30 40" adds a part from (10,20) to (30,40).
						String[] coordinates = currentLine.split(";");
						String[] start = coordinates[0].split(" ");
						String[] end   = coordinates[1].split(" ");
						
						int x1 = Integer.parseInt(start[0]);
						int y1 = Integer.parseInt(start[1]);
						int x2 = Integer.parseInt(end[0]);
						int y2 = Integer.parseInt(end[1]);
						
						FramePart part = new FramePart(x1, y1, x2, y2);
						frame.addPart(part);
					}
					
					// A blank line ends the frame and is consumed here, so the outer readLine gets
					// the next frame's first line.
					currentLine = reader.readLine();
					Log.d("FRAME", currentLine + "?");
				}
				// The frame configuration has ended.
				while (currentLine != null && currentLine.equals("") != true);
				
				frame_id++;
				Frames.frames.add(frame);
			}
			
			reader.close();
		}
		catch (IOException e)
		{
			// Frames parsed before the error stay in the list.
			e.printStackTrace();
		}
		
	}
}
