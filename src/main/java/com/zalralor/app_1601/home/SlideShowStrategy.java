/*
 * Runs a photo slideshow in a ViewFlipper. init reads the transition style and durations from the
 * home animation configuration, lets one setup method fill inAnim and outAnim for that style, and
 * shows the first image at once. retrieveRest then loads the remaining images on a worker thread.
 * It posts each one to the handler to be added as a flipper child, and a final post starts
 * flipping. recycle stops the flipping and resume restarts it.
 */
package com.zalralor.app_1601.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.zalralor.app_1601.R;
import com.zalralor.cache.ImageAccess;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.HomePhotosModel;
import com.zalralor.models.HomePhotosModel.TransitionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Determines and sets the animation attributes based on 
 * the animation specified in the home animation data
 * for that app.
 * <br><b>Supported Animations:</b><ul>
 * <li> Simple 	<ul>
 *				<li>DefaultFade
 * 				<li>ShiftRight
 *				<li>ShiftLeft
 *				</ul>
 * <li> Move 	<ul>
 * 				<li>MoveInFromTop
 * 				<li>MoveInFromBottom
 * 				<li>MoveInFromRight
 * 				<li>MoveInFromLeft
 * 				</ul>
 * <li> Reveal 	<ul>
 * 				<li>RevealFromRight
 * 				<li>RevealFromLeft
 * 				<li>RevealFromTop
 * 				<li>RevealFromBottom
 * 				</ul>
 * <li> Launch 	<ul>
 * 				<li>LaunchOpen
 * 				<li>LaunchClose
 * 				</ul>
 * </ul>
 *
 */

public class SlideShowStrategy extends AbstractHomeStrategy
{

	public static final String TAG = SlideShowStrategy.class.getName();

	/**
	 * Style name from configuration; an empty value becomes "def" before it is mapped to a
	 * TransitionType.
	 */
	private String transitionStyle;
	/**
	 * Bound to the looper of the thread that constructs the strategy; every view change from
	 * retrieveRest goes through it.
	 */
	private Handler handler = new Handler();
	/** Time interval between slide transitions, in ms */
	private int idleDuration = 4000;
	/** Duration of in/out view anims, in ms */
	private int transitionDuration = 3000;
	private Animation inAnim;
	private Animation outAnim;

	private ViewFlipper flipper;

	private ImageView firstImageView;

	private Bitmap firstBitmap;


	public SlideShowStrategy(Context context, AbstractHome home, List<DataRow> data)
	{
		super(context, home, data);
	}


	@Override
	public void init()
	{
		DataRow animData = confMan.getHomeAnimData();
		transitionStyle = animData.getValue("transitionStyle");
		if (Utils.isEmpty(transitionStyle)) {
			transitionStyle = "def";
		}
		// Configured in seconds and turned into milliseconds, with a floor of 500 ms. Example: 3
		// gives 3000, while 0 or a missing value gives 0 and is raised to 500.
		idleDuration = animData.getInt("idleDuration") * 1000;
		if (idleDuration < 500) {
			idleDuration = 500;
		}
		transitionDuration = animData.getInt("transitionDuration") * 1000;
		if (transitionDuration < 500) {
			transitionDuration = 500;
		}
		
		flipper = (ViewFlipper)home.findViewById(R.id.photos_flipper);
		flipper.setVisibility(View.VISIBLE);
		// The interval includes the transition, so each image rests for about idleDuration after
		// its transition. Example: 4000 + 3000 = 7000 ms between flips.
		flipper.setFlipInterval(idleDuration + transitionDuration);
		// The first child is shown without playing the in-animation.
		flipper.setAnimateFirstView(false);
		
		// get and check type against known implementations
		TransitionType type = HomePhotosModel.getTransitionTypeFromString(transitionStyle);
		// A type in none of the four groups leaves inAnim and outAnim unset, and the flipper then
		// switches views without animation.
		if (HomePhotosModel.isSimple(type))
			setupSimpleAnimations(type);
		else if (HomePhotosModel.isReveal(type))
			setupRevealAnimations(type);
		else if (HomePhotosModel.isMove(type))
			setupMoveAnimations(type);
		else if (HomePhotosModel.isLaunch(type))
			setupLaunchAnimations(type);

		// set the anims on the flipper
		flipper.setInAnimation(inAnim);
		flipper.setOutAnimation(outAnim);

		firstImageView = (ImageView) home.findViewById(R.id.image1);
		firstImageView.setScaleType(scaleType); 

		// data must hold at least one row. The first image is fetched synchronously, so a slide is
		// visible before the rest load.
		String url = data.get(0).getValue(R.string.K_IMG);
		firstBitmap = ImageAccess.getInstance().getImage(url, context);

		firstImageView.setImageBitmap(firstBitmap);
		firstImageView.setOnClickListener(new OnImageClickListener(data.get(0).getValue(R.string.K_URL)));
		flipper.startFlipping();
		flipper.stopFlipping();

		// Runs after the first view is in place, so the other images are appended behind it.
		retrieveRest();

	}


	private void retrieveRest()
	{
		Thread retrieveThread = ThreadFactory.newThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Works on a copy, so removing the already-shown first row does not change the
				// shared data list.
				final List<DataRow> rest = new ArrayList<DataRow>(data);
				rest.remove(0);
				for (final DataRow row : rest)
				{
					String photoUrl = row.getValue(R.string.K_IMG);
					final String moroUrl = row.getValue(R.string.K_URL);
					// The image is fetched on the worker thread. The view is built inside the
					// posted runnable, because Android views may only be changed on the thread
					// that owns them.
					final Bitmap bm = ImageAccess.getInstance().getImage(photoUrl, context);

					// Posts are queued in loop order, so slides are added in data order. A null
					// bitmap gives an empty slide.
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							ImageView newImageView = new ImageView(context);
							newImageView.setScaleType(scaleType);
							newImageView.setImageBitmap(bm);
							newImageView.setOnClickListener(new OnImageClickListener(moroUrl));
							flipper.addView(newImageView, new FrameLayout.LayoutParams
									(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						}
					});
				}
				// Queued after every add-view post, so flipping starts only once all slides have
				// been added.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						flipper.startFlipping();
					}
				});
			}
		}, StringHelper.build(TAG, "->", "retrieveRest()"));
		retrieveThread.start();
	}


	@Override
	public void recycle()
	{
		// Only stops flipping; the slides added to the flipper stay in place.
		flipper.stopFlipping();
	}


	@Override
	public void resume()
	{
		// Restarts flipping with the flip interval set in init.
		flipper.startFlipping();
	}


	/**
	 * Sets up one of the 3 simple slide transitions: a fade, one that "pushes" images
	 * to the right, or one that "pushes" images to the left.
	 */
	private void setupSimpleAnimations(TransitionType type)
	{
		Interpolator i = new AccelerateDecelerateInterpolator();
		
		switch (type) {
			case DefaultFade:
				inAnim 	= AnimationUtils.loadAnimation(context, R.anim.fade_in);
				outAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
				break;
			// ShiftLeft brings the new image in from the right while the old one leaves to the
			// left; ShiftRight mirrors this.
			case ShiftLeft:
				inAnim  = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
				outAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
				break;
			case ShiftRight:
				inAnim  = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
				outAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
				break;
		}
		// These durations replace those in the animation resources, and both animations share one
		// interpolator instance.
		inAnim.setDuration(transitionDuration);
		inAnim.setInterpolator(i);
		outAnim.setDuration(transitionDuration);
		outAnim.setInterpolator(i);
	}
	
	
	/**
	 * Sets up one of the 4 reveal animations, which slide the current image out
	 * on top while the next image fades in beneath it.
	 */
	private void setupRevealAnimations(TransitionType type)
	{
		switch (type) {
		
			case RevealFromRight:
				outAnim = AnimationUtils.loadAnimation(
					context, R.anim.slide_out_left_accel);
				break;
			case RevealFromLeft:
				outAnim = AnimationUtils.loadAnimation(
					context, R.anim.slide_out_right_accel);
				break;
			case RevealFromTop:
				outAnim = AnimationUtils.loadAnimation(
					context, R.anim.slide_out_top_accel);
				break;
			case RevealFromBottom:
				outAnim = AnimationUtils.loadAnimation(
					context, R.anim.slide_out_bottom_accel);
				break;
		}
		outAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		outAnim.setDuration(transitionDuration);
		// ZORDER_TOP draws the outgoing image above the incoming one, so it slides away to uncover
		// the next.
		outAnim.setZAdjustment(Animation.ZORDER_TOP);
		
		inAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		// Example: transitionDuration 3000 gives a fade of 1500 ms that starts after 750 ms and
		// ends at 2250 ms, inside the 3000 ms slide-out.
		long idur = transitionDuration / 2;
		inAnim.setDuration(idur);
		inAnim.setStartOffset(idur / 2);
		inAnim.setZAdjustment(Animation.ZORDER_BOTTOM);
	}
	
	
	/**
	 * Sets up one of the 4 move animations, which slide the image along one of the 
	 * four cardinal axes to come to rest in the center of the slide.
	 */
	private void setupMoveAnimations(TransitionType type)
	{
		// With false, each child keeps its own interpolator. The set is drawn on top, so the new
		// image slides and fades in over the old one.
		AnimationSet in = new AnimationSet(false);
		in.setZAdjustment(Animation.ZORDER_TOP);
		inAnim = in;

		Animation move = null;
		Animation fade = null;

		switch(type) {
		
			case MoveInFromRight:
				move = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
				break;
			case MoveInFromLeft:
				move = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
				break;
			case MoveInFromTop:
				move = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
				break;
			case MoveInFromBottom:
				move = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
				break;
		}
		move.setInterpolator(new AccelerateDecelerateInterpolator());
		move.setDuration(transitionDuration);
		in.addAnimation(move);
		
		fade = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		fade.setDuration(transitionDuration / 2);
		in.addAnimation(fade);
		
		outAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		// Example: 3000 gives 1500, reduced to 1200, starting at 1500, so the old image has faded
		// by 2700, before the move ends at 3000. At the 500 floor, odur is 250 and stays 250.
		int odur =  transitionDuration / 2;
		if (odur >= 500) {
			odur = odur - 300;
		}
		outAnim.setDuration(odur);
		outAnim.setStartOffset(transitionDuration / 2);
		outAnim.setZAdjustment(Animation.ZORDER_BOTTOM);
	}
	
	
	/**
	 * Sets up "launch" animations, which scale the current image combined
	 * with a fade-out as the next image fades in over it.
	 */
	private void setupLaunchAnimations(TransitionType type)
	{
		// Example with 3000 ms: the outgoing image scales for the full 3000 ms and fades out from
		// 1500 to 3000, while the incoming image fades in over all 3000 ms on top.
		switch (type) {
			case LaunchOpen:
				AnimationSet lOpenSet = new AnimationSet(false);
				lOpenSet.setZAdjustment(Animation.ZORDER_BOTTOM);
				outAnim = lOpenSet;
				
				Animation lOpenScale = AnimationUtils.loadAnimation(context, R.anim.scale_close);
				lOpenScale.setInterpolator(new LinearInterpolator());
				lOpenScale.setDuration(transitionDuration);
				lOpenSet.addAnimation(lOpenScale);
				
				Animation lOpenAlpha = AnimationUtils.loadAnimation(context, R.anim.fade_out);
				lOpenAlpha.setDuration(transitionDuration / 2);
				lOpenAlpha.setStartOffset(transitionDuration / 2);
				lOpenSet.addAnimation(lOpenAlpha);
				
				inAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
				inAnim.setDuration(transitionDuration);
				inAnim.setZAdjustment(Animation.ZORDER_TOP);
				
				break;
			case LaunchClose:
				AnimationSet lCloseSet = new AnimationSet(false);
				lCloseSet.setZAdjustment(Animation.ZORDER_BOTTOM);
				outAnim = lCloseSet;
				
				Animation lCloseScale = AnimationUtils.loadAnimation(context, R.anim.scale_close);
				lCloseScale.setInterpolator(new LinearInterpolator());
				lCloseScale.setDuration(transitionDuration);
				lCloseSet.addAnimation(lCloseScale);
				
				Animation lCloseAlpha = AnimationUtils.loadAnimation(context, R.anim.fade_out);
				lCloseAlpha.setDuration(transitionDuration / 2);
				lCloseAlpha.setStartOffset(transitionDuration / 2);
				lCloseSet.addAnimation(lCloseAlpha);
				
				inAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
				inAnim.setDuration(transitionDuration);
				inAnim.setZAdjustment(Animation.ZORDER_TOP);
				
				break;
		}
	}


}
