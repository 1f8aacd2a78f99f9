package com.meltafen.pro.frames;

import java.util.ArrayList;

/**
 * Holds a frame's id, size, list of parts and a rating flag, with rateType compared against the
 * RATE_ constants below; no setter checks values.
 */
public class Frame {
	private int frame_id;
	private int width;
	private int height;
	/**
	 * Starts empty so addPart works after the no-argument constructor; setParts or the full
	 * constructor swap in the caller's list, and a null one makes addPart throw.
	 */
	private ArrayList<FramePart> parts = new ArrayList<FramePart>();
	private boolean isWithRate = false;
	/**
	 * Left unset it is 0, the same as RATE_REVIEW.
	 */
	private int rateType; 
	public final static int RATE_REVIEW=0;
	public final static int RATE_GET_INSTALIKES=1;
	
	public Frame(){
		
	}

	public Frame(int frame_id, int width, int height, ArrayList<FramePart> parts,boolean isRateByReview,
	int rateType) {
		this.frame_id = frame_id;
		this.width = width;
		this.height = height;
		// Keeps the caller's list object itself, so later edits through either reference are
		// shared.
		this.parts = parts;
		this.setWithRate(isRateByReview);
		setRateType(rateType);
	}

	public int getFrame_id() {
		return frame_id;
	}

	public void setFrame_id(int frame_id) {
		this.frame_id = frame_id;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public ArrayList<FramePart> getParts() {
		return parts;
	}

	public void setParts(ArrayList<FramePart> parts) {
		this.parts = parts;
	}

	public void addPart(FramePart fp) {
		this.parts.add(fp);
	}

	public boolean isWithRate() {
		return isWithRate;
	}

	public void setWithRate(boolean isRateByReview) {
		this.isWithRate = isRateByReview;
	}

	public int getRateType() {
		return rateType;
	}

	public void setRateType(int rateType) {
		this.rateType = rateType;
	}

}
