/*
 * Shows download, email and five share-target icons from fragment_share_your_video. The five share
 * icons act as one single-choice group: a tap clears the selected state of all five, marks the
 * tapped icon selected and stores its SHARE_* constant in currentSelectedItem. Views are looked up
 * and listeners attached in initializeItems, which onCreateView calls right after inflating the
 * layout. The selected state changes only the views' drawable state; this fragment keeps the
 * choice in currentSelectedItem.
 */
package com.meltafen.pro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meltafen.pro.R;
import com.meltafen.pro.view.GrotesqueRegularTextView;

import java.util.ArrayList;

public class ShareYourVideoFragment extends Fragment{

	private View inflaterView;
	private GrotesqueRegularTextView txtViewErrorMessage;
	private ArrayList<Boolean> shareItemsSelectionStateList = new ArrayList<Boolean>();
	private ImageView imgViewDownload;
	private ImageView imgViewSendEmail;
	private ImageView imgViewShareFacebook;
	private ImageView imgViewShareTwitter;
	private ImageView imgViewShareYoutube;
	private ImageView imgViewShareInstagram;
	private ImageView imgViewShareVine;
	/**
	 * Share targets numbered 0 to 4, in the same order as the share icons and the flags in
	 * shareItemsSelectionStateList.
	 */
	private int SHARE_FACEBOOK = 0;
	private int SHARE_TWITTER = 1;
	private int SHARE_YOUTUBE = 2;
	private int SHARE_INSTAGRAM = 3;
	private int SHARE_VINE = 4;
	/**
	 * Starts at the int default 0, which equals SHARE_FACEBOOK, until a share icon is tapped.
	 */
	private int currentSelectedItem;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflaterView = inflater.inflate(R.layout.fragment_share_your_video, container, false);
		initializeItems();
		return inflaterView;
	}
	
	/**
	 * Must run after inflaterView is set, because every lookup below searches that view.
	 */
	private void initializeItems(){
		// One flag per share target in SHARE_* order; only the first, Facebook, starts as true.
		shareItemsSelectionStateList.add(true);
		shareItemsSelectionStateList.add(false);
		shareItemsSelectionStateList.add(false);
		shareItemsSelectionStateList.add(false);
		shareItemsSelectionStateList.add(false);
		txtViewErrorMessage = (GrotesqueRegularTextView)inflaterView.findViewById(R.id.txt_view_error_message);
		imgViewDownload = (ImageView)inflaterView.findViewById(R.id.img_view_download);
		imgViewSendEmail = (ImageView)inflaterView.findViewById(R.id.img_view_email);
		imgViewShareFacebook = (ImageView)inflaterView.findViewById(R.id.img_view_share_facebook);
		imgViewShareTwitter = (ImageView)inflaterView.findViewById(R.id.img_view_share_twitter);
		imgViewShareYoutube = (ImageView)inflaterView.findViewById(R.id.img_view_share_youtube);
		imgViewShareInstagram = (ImageView)inflaterView.findViewById(R.id.img_view_share_instagram);
		imgViewShareVine = (ImageView)inflaterView.findViewById(R.id.img_view_share_vine);
		
		// The listener fields are created by field initializers when the fragment is constructed,
		// so they already exist by the time this method attaches them.
		imgViewDownload.setOnClickListener(downloadClickListener);
		imgViewSendEmail.setOnClickListener(sendEmailClickListener);
		imgViewShareFacebook.setOnClickListener(shareFacebookClickListener);
		imgViewShareTwitter.setOnClickListener(shareTwitterClickListener);
		imgViewShareYoutube.setOnClickListener(shareYoutubeClickListener);
		imgViewShareInstagram.setOnClickListener(shareInstagramClickListener);
		imgViewShareVine.setOnClickListener(shareVineClickListener);
	}
	
	private View.OnClickListener downloadClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
	
	private View.OnClickListener sendEmailClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
	
	/**
	 * Facebook, Twitter, YouTube, Instagram and Vine listeners differ only in the constant they
	 * store.
	 */
	private View.OnClickListener shareFacebookClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clearing first keeps one icon selected; without it a previously tapped icon would
			// stay highlighted alongside the new one.
			setAllShareItemsUnselected();
			v.setSelected(true);
			currentSelectedItem = SHARE_FACEBOOK;
		}
	};
	
	private View.OnClickListener shareTwitterClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setAllShareItemsUnselected();
			v.setSelected(true);
			currentSelectedItem = SHARE_TWITTER;
		}
	};
	
	private View.OnClickListener shareYoutubeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setAllShareItemsUnselected();
			v.setSelected(true);
			currentSelectedItem = SHARE_YOUTUBE;
		}
	};
	
	private View.OnClickListener shareInstagramClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setAllShareItemsUnselected();
			v.setSelected(true);
			currentSelectedItem = SHARE_INSTAGRAM;
		}
	};

	private View.OnClickListener shareVineClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setAllShareItemsUnselected();
			v.setSelected(true);
			currentSelectedItem = SHARE_VINE;
		}
	};
	
	/**
	 * Touches only the five share icons, so the download and email icons keep their own selected
	 * state.
	 */
	private void setAllShareItemsUnselected(){
		imgViewShareFacebook.setSelected(false);
		imgViewShareTwitter.setSelected(false);
		imgViewShareYoutube.setSelected(false);
		imgViewShareInstagram.setSelected(false);
		imgViewShareVine.setSelected(false);
	}

}
