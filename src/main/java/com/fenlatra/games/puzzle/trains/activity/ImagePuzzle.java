package com.fenlatra.games.puzzle.trains.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenlatra.games.puzzle.trains.R;
import com.fenlatra.games.puzzle.trains.images.ImageLoader;
import com.fenlatra.games.puzzle.trains.utils.AdManager;
import com.fenlatra.games.puzzle.trains.utils.Analytics;
import com.fenlatra.games.puzzle.trains.utils.Stopwatch;

import java.util.ArrayList;

public class ImagePuzzle extends Activity
{

	public interface PauseListener
	{
		 public void resumeGame();
		 public void pauseGame();
	}

	private ImageView					helpImage;
	private TextView					nextImageText;

	private int[]						tileOrder;
	private ImageButton					nextImageButton;

	private int							imageIndex;

	FrameLayout							backgroundLayout;

	RelativeLayout						pauseLayout;
	/* elapsed seconds */
	private int							elapsedSeconds;
	private long						startTime;
	private FrameLayout					puzzleFrame;
	/* number of dimensions for puzzle (3x3=9tiles(default), 4x4=16tiles) */
	private int							gridSize	= 3;

	/* A holder of user clicked tile for drag hover animation */
	View								selectedTile;
	/* Holder of drop location bounds */
	private Rect						dropBounds;
	/* used to set current playing mode during win condition */
	ModesActivity.Difficulty					mode;
	/* indicates that puzzle was solved (distinguish between win and resumed game) */
	private boolean						solved		= false;
	/* boolean determines is drag allowed */
	private boolean						dragEnabled	= true;
	private int							moves		= 0;
	private ImageView					tileView;
	private Bitmap						puzzleBitmap;
	int									touchMoves	= 0;
	Boolean								paused		= false;
	/* when false, tiles are shuffled on first layout instead of being restored */
	private boolean						resumeRequested	= true;
	private FrameLayout					resumeOptions;
	/* banner ad */
	AdView								bannerAd;

	ImageView							pauseButton;

	RelativeLayout						pausePanel;

	boolean								canPause	= true;
	ImageView							zoomedHelpImage;
	private boolean						zoomShown	= false;

	/**
	 * This listener remembers the touched tile as the one being dragged
	 * while dragging is enabled
	 */
	private View.OnTouchListener		touchListener;

	public ImagePuzzle()
	{
		touchListener = new View.OnTouchListener()
		{
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(final View view, final MotionEvent event)
			{
				if (dragEnabled)
					 selectedTile = view;
				return false;
			}
		};
	}

	private void showResumeOptions()
	{
		 final LayoutInflater resumeInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final int res = R.layout.layout_resume;
		 resumeInflater.inflate(res, backgroundLayout);
		 resumeOptions = (FrameLayout) findViewById(R.id.frameLayoutResumeOptions);
	}

	/**
	 * Drops currently drag tile(not holder) to free location or replace a
	 * current location if any of other tiles intersects with draging one
	 */
	private boolean dropSelectedTile(final MotionEvent event)
	{
		final boolean result;
		//
		final int l = selectedTile.getLeft(), t = selectedTile.getTop();
		final int r = selectedTile.getWidth() + l, b = selectedTile.getHeight() + t;
		final Rect dragRect = new Rect(l, t, r, b);
		final ArrayList<View> intersectedRects = new ArrayList<View>();
		// start of collection of intersections with draging tile
		for (int i = 0; i < puzzleFrame.getChildCount(); i++)
		{
			final View tile = puzzleFrame.getChildAt(i);
			// Tiles get ids from 0x77 upward in buildPuzzle, so matching ids means the dragged
			// tile itself.
			if (tile.getId() == selectedTile.getId())
				continue;
			final Rect tileRect = new Rect(tile.getLeft(), tile.getTop(), tile.getLeft() + tile.getWidth(), tile.getTop()
					+ tile.getHeight());
			// if intersects and drag center position is inside of intersected
			// rect
			if (tileRect.intersects(dragRect.left, dragRect.top, dragRect.right, dragRect.bottom)
					&& tileRect.contains(dragRect.centerX(), dragRect.centerY()))
			{
				intersectedRects.add(tile);
			}
		}
		// end if collection
		// Start location finder for nearest
		float dist = 10000000.f;
		View dropLoc = null;
		Rect intersectedRect = null;
		// iterate tiles a find nearest the closest rect to dragged tile center
		for (final View tile : intersectedRects)
		{
			final Rect tileRect = new Rect(tile.getLeft(), tile.getTop(), tile.getLeft() + tile.getWidth(), tile.getTop()
					+ tile.getHeight());
			// distance between the centers of both rects
			final float d = Math.abs((float) Math.sqrt(Math.pow(tileRect.centerY() - dragRect.centerY(), 2.0)
					+ Math.pow(tileRect.centerX() - dragRect.centerX(), 2.0)));
			if (d < dist)
			{
				dist = d;
				intersectedRect = tileRect;
				dropLoc = tile;
			}
		}
		// End loc finding
		if (dropLoc == null)
		{
			// no intersections found
			// set back dragged view location to starting
			final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selectedTile.getLayoutParams();
			// With no target the tile snaps back to where it was lifted from. dropBounds is only
			// set on ACTION_DOWN, so it must be non-null here.
			params.leftMargin = dropBounds.left;
			params.topMargin = dropBounds.top;
			params.gravity = Gravity.TOP;
			selectedTile.setLayoutParams(params);
			selectedTile = null;
			 result = super.onTouchEvent(event);
		}
		else
		{
			// rect intersections found
			// replace first slots with second and second with first
			// set initial rect to which dragged view should be moved(this
			// increases responsivness)
			final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) selectedTile.getLayoutParams();
			lp.leftMargin = intersectedRect.left;
			lp.topMargin = intersectedRect.top;
			lp.rightMargin = intersectedRect.right;
			lp.bottomMargin = intersectedRect.bottom;
			lp.gravity = Gravity.TOP;
			selectedTile.setLayoutParams(lp);
			// after iteration this view will take place of selected
			final FrameLayout.LayoutParams dropLp = (FrameLayout.LayoutParams) dropLoc.getLayoutParams();
			// The displaced tile moves into the slot the dragged tile was lifted from, recorded in
			// dropBounds on ACTION_DOWN.
			dropLp.leftMargin = dropBounds.left;
			dropLp.topMargin = dropBounds.top;
			dropLp.rightMargin = dropBounds.right;
			dropLp.bottomMargin = dropBounds.bottom;
			// This sets gravity on the dragged tile's params again, not on dropLp; the displaced
			// tile keeps whatever gravity its params already had.
			lp.gravity = Gravity.TOP;
			dropLoc.setLayoutParams(dropLp);
			// update tile order
			final int dragTile = Integer.parseInt(selectedTile.getTag().toString());
			final int dropTile = Integer.parseInt(dropLoc.getTag().toString());
			// swap order
			final int tmp = tileOrder[dragTile];
			tileOrder[dragTile] = tileOrder[dropTile];
			tileOrder[dropTile] = tmp;
			// check if order was broken, if so and all tile orders are in
			// ascending order, frame is solved
			checkWin();
			// reset selected tile to null so no further drag will be allowed
			// until new tile was selected
			selectedTile = null;
			// reset drop bounds rect
			dropBounds = null;
			moves++;

			// persist tile order to preferences
			saveProgress();
			 result = super.onTouchEvent(event);
		}
		return result;
	}
	
	void updatePauseIcon()
	{
		//set pause icon to none pressed state
		if(pausePanel.getVisibility() != View.INVISIBLE)
			pauseButton.setImageResource(R.drawable.resume_button_normal);
		else
			pauseButton.setImageResource(R.drawable.pause_button_alpha);
	}
	
	PauseListener pauseListener = new PauseListener() {
		
		@Override
		public void resumeGame()
		{
			paused = false;
			Stopwatch.getInstance(ImagePuzzle.this, false).resume();
			
			// slide the pause panel out
			final ObjectAnimator animation = ObjectAnimator.ofFloat(pauseLayout, "translationY", 0.0f,
					-pauseLayout.getHeight() + pauseButton.getHeight());
			animation.setDuration(500);
			animation.start();
			canPause = false;
			//disable pausing until previos pausing process is finished
			animation.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(final Animator arg0)
				{
					
				}
				
				@Override
				public void onAnimationRepeat(final Animator arg0)
				{
					
				}
				
				@Override
				public void onAnimationEnd(final Animator arg0)
				{
					//hide pause panel after sliding out complete
					pausePanel.setVisibility(View.INVISIBLE);
					
					pauseButton.setImageResource(R.drawable.pause_button_alpha);
					//enable again
					canPause = true;
				}
				
				@Override
				public void onAnimationCancel(final Animator animation)
				{
					
				}
			});
			pauseLayout.setBackgroundColor(Color.TRANSPARENT);
			
			// A banner is reloaded on resume only when AdManager's request limit allows it.
			if(AdManager.getInstance().canRequestBanner())
			{
				Log.d("Puzzle", "BannerAdRequested: Now");
				AdManager.getInstance().setLastBannerRequestTime(System.currentTimeMillis());
				final AdRequest bannerReq = new AdRequest.Builder()
						.addTestDevice(getResources().getString(R.string.test_device)).build();
				bannerAd.loadAd(bannerReq);
			}
		}
		
		@Override
		public void pauseGame()
		{
			paused = true;
			Stopwatch.getInstance(ImagePuzzle.this, false).pause();
			pausePanel.setVisibility(View.VISIBLE);
			final ObjectAnimator animation = ObjectAnimator.ofFloat(pauseLayout, "translationY", -pauseLayout.getHeight()
					+ pauseButton.getHeight(), 0.0f);
			animation.setDuration(500);
			animation.start();
			canPause = false;
			//disable pausing until previous pausing is finished
			animation.addListener(new Animator.AnimatorListener() 
			{
				
				@Override
				public void onAnimationStart(final Animator arg0)
				{
					
				}
				
				@Override
				public void onAnimationRepeat(final Animator arg0)
				{
					
				}
				
				@Override
				public void onAnimationEnd(final Animator arg0)
				{
					//enables pause again
					canPause = true;
				}
				
				@Override
				public void onAnimationCancel(final Animator arg0)
				{
					
				}
			});
			
			pauseLayout.setBackgroundColor(Color.argb(200, 0, 0, 0));
		}
	};
	private AdListener adListener = new AdListener() {
		
		@Override
		public void onAdOpened() {
			Analytics.getInstance(ImagePuzzle.this).sendEvent("AdEvent",
			 "Interstitial Ad", "Opened", mode.toString());
			
		}
		
		@Override
		public void onAdLoaded() {
			Analytics.getInstance(ImagePuzzle.this).sendEvent("AdEvent",
			 "Interstitial Ad", "Loaded", mode.toString());
		}
		
		@Override
		public void onAdLeftApplication() {
			Analytics.getInstance(ImagePuzzle.this).sendEvent("AdEvent",
			 "Interstitial Ad", "Clicked", mode.toString());
			
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {
			String code = "";
			switch(errorCode)
			{
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				code = "ERROR_CODE_INVALID_REQUEST";
				break;
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				code = "ERROR_CODE_INTERNAL_ERROR";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				code = "ERROR_CODE_NETWORK_ERROR";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				code = "ERROR_CODE_NO_FILL";
				break;
			}
			// Failures are sent with the "Failed" action and the error name as label; unknown
			// codes give an empty label.
			Analytics.getInstance(ImagePuzzle.this).sendEvent("AdEvent",
			 "Interstitial Ad", "Failed", code);
		}
		
		@Override
		public void onAdClosed() {
			Analytics.getInstance(ImagePuzzle.this).sendEvent("AdEvent",
			 "Interstitial Ad", "Closed", mode.toString());
			
		}
	};
	/**
	 * Starts time counter.
	 * Activates tiles drag feature.
	 */
	private void startTimer()
	{
		dragEnabled = true;
		startTime = System.currentTimeMillis();
	}

	/**
	 * Builds a puzzle layout from loaded image
	 */
	private void buildPuzzle()
	{
		puzzleFrame = (FrameLayout) findViewById(R.id.framelayout_puzzle);
		// Measured sizes of backgroundLayout are needed, so this must run after layout; called
		// from onCreate it would see width and height 0.
		// puzzle layout should no more than 90% of background width
		final int pbw = puzzleBitmap.getWidth(), pbh = puzzleBitmap.getHeight();
		float puzzleAspect = (float) pbw / (float) pbh;
		// Width is capped at 90% of the background and height at 98.2%. E.g. a 1000x1600
		// background gives at most 900x1571.
		int maxWidth = backgroundLayout.getWidth()
				- (int) (0.1 * backgroundLayout.getWidth());
		int maxHeight = backgroundLayout.getHeight()
				- (int) (0.018 * backgroundLayout.getHeight());
		// Width is taken as the fixed one when the height derived from it fits, else height; the
		// other is derived from the image aspect ratio so tiles are not stretched.
		if (maxWidth / puzzleAspect <= maxHeight)
			maxHeight = (int) (maxWidth * (1 / puzzleAspect));
		else
			
			maxWidth = (int) (maxHeight * puzzleAspect);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) puzzleFrame.getLayoutParams();
		params.width = maxWidth;
		params.height = maxHeight;
		params.gravity = Gravity.CENTER;
		// Integer division drops remainders, so with 3 tiles across 901 px each tile is 300 px and
		// the frame has one unused pixel.
		final int sqDimension = params.width / gridSize;
		final int sqHeight = params.height / gridSize;
		final int sbw = pbw / gridSize, sbh = pbh / gridSize;
		int tileId = 0x77;

		for (int i = 0; i < gridSize; i++)
		// iterate dimensions
		{
			for (int j = 0; j < gridSize; j++)
			// iterate tiles of row
			{
				tileView = new ImageView(this);
				// store puzzle tile order for faster lookups
				tileOrder[gridSize * i + j] = gridSize * i + j;
				tileView.setTag(String.valueOf(j + gridSize * i));
				tileView.setId(tileId++);
				// Source tiles are cut from the full-resolution bitmap, while display size comes
				// from the scaled frame; FIT_XY stretches one to the other.
				final Bitmap b = Bitmap.createBitmap(puzzleBitmap, j * sbw, i * sbh, sbw, pbh / gridSize);
				tileView.setImageBitmap(b);
				params = new FrameLayout.LayoutParams(sqDimension, sqHeight);

				if (j != 0)
					params.leftMargin = (int) (0.0 * backgroundLayout.getWidth())
							+ sqDimension * j;
				if (i != 0)
					params.topMargin = (int) (0.0 * backgroundLayout.getHeight()) + sqHeight
							* i;
				params.gravity = Gravity.TOP;
				tileView.setLayoutParams(params);

				tileView.setScaleType(ImageView.ScaleType.FIT_XY);

				puzzleFrame.addView(tileView);
				tileView.setOnTouchListener(touchListener);
			}
		}
	}

	/**
	 * Checks whether order of tiles was broken, if its not then parts reached
	 * its locations and puzzle is solved
	 */
	private void checkWin()
	{
		// if any of tile ids do not match index, puzzle is not solved
		boolean inOrder = true;
		// Solved means every slot again holds its own original index.
		for (int i = 0; i < gridSize * gridSize; i++)
		{
			if (tileOrder[i] != i)
				inOrder = false;
		}
		if (inOrder)
		{
			solved = true;
			// mark current image as solved on this difficulty
			final SharedPreferences sprefs = getApplicationContext()
					.getSharedPreferences((String) null, 0);
			final SharedPreferences.Editor edit = sprefs.edit();
			// The key combines image index and difficulty, so each difficulty of an image has its
			// own solved flag.
			edit.putBoolean("Imgv2" + imageIndex + "mode" + mode.toString(), true);
			// the won board is no longer offered for resuming
			for (int i = 0; i < gridSize * gridSize; i++)
				edit.remove("Imgv2" + imageIndex + "mode" + mode.toString() + "tile" + i);
			edit.commit();
			// calculate winning time in seconds
			final Stopwatch stopwatch = Stopwatch.getInstance(this, false);
			elapsedSeconds = stopwatch.hours * 3600 + stopwatch.minutes * 60 + stopwatch.seconds;
			Analytics.getInstance(this).sendEvent("GamePlayEvent",
						mode.toString(),
						"Win",
						"Image: " + imageIndex + ", Moves: " + moves + ", Time: " + elapsedSeconds);
			
			//show paused window after short delay on winning screen exept when already paused
			new Handler().postDelayed(new Runnable() 
			{
				
				@Override
				public void run()
				{
					if(!paused)
					{
					pauseListener.pauseGame();
					updatePauseIcon();	
					}
				}
			}, 2000);
			Toast.makeText(this, getResources().getString(R.string.congratulations), Toast.LENGTH_SHORT).show();
			// set image to frams layout that will be centered at bottom of
			// puzzleFrame
			final ImageView starImage = new ImageView(this);
			starImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(puzzleFrame.getWidth()/8, puzzleFrame.getHeight()/8);
			lp.gravity = Gravity.BOTTOM;
			starImage.setLayoutParams(lp);
			puzzleFrame.addView(starImage);
		
			final LinearLayout optionsLayout = (LinearLayout) findViewById(R.id.linearLayoutOptions);
			optionsLayout.setVisibility(View.VISIBLE);
			
		}
	}

	/**
	 * Shuffles tiles into random order
	 */
	private void shuffleTiles()
	{
		final int tilesNum = puzzleFrame.getChildCount();
		// Each swap moves layout params and tileOrder together, so tileOrder keeps describing
		// where each tile sits; changing one without the other breaks checkWin and restore.
		for (int i = 0; i < tilesNum - 1; i++)
		{
			// The index ranges 0..count-2 because the factor is count-1 and Math.random() is below
			// 1, so the last child is only ever moved when some earlier tile swaps into it. With 9
			// tiles the result is 0..7.
			final int randTileIndex = (int) ((puzzleFrame.getChildCount() - 1) * Math.random());
			if (randTileIndex == i)
				continue;
			Log.d("Puzzle", String.valueOf(randTileIndex));

			final View tile1 = puzzleFrame.getChildAt(i);
			final View tile2 = puzzleFrame.getChildAt(randTileIndex);
			// swap layout parameters to place tiles into shuffled locations(no
			// tile replacement needed)
			final ViewGroup.LayoutParams tmpParams = tile1.getLayoutParams();
			tile1.setLayoutParams(tile2.getLayoutParams());
			tile2.setLayoutParams(tmpParams);
			// store current shuffle configuration
			final int tmp = tileOrder[i];
			tileOrder[i] = tileOrder[randTileIndex];
			tileOrder[randTileIndex] = tmp;
		}
	}

	/**
	 * Restores puzzle tiles into previously saved order
	 */
	private void restoreTileLayouts()
	{
		// Requires that buildPuzzle has just run, so child i still sits in slot i and the child
		// count equals gridSize * gridSize.
		final int tilesNum = puzzleFrame.getChildCount();
		ViewGroup.LayoutParams params[] = new ViewGroup.LayoutParams[tilesNum];
		for (int i = 0; i < tilesNum; i++)
		{
			// initially store copy of layout parameters of each tile
			params[i] = puzzleFrame.getChildAt(i).getLayoutParams();
		}
		// iterate tiles creating order swaps from stored tile order
		for (int i = 0; i < tilesNum; i++)
		{
			final View tile1 = puzzleFrame.getChildAt(i);
			// tileOrder[i] names the child whose original slot tile i now occupies, so params
			// holds the layout objects captured before any reassignment; assigning in place
			// without the first loop would read slots already overwritten.
			final ViewGroup.LayoutParams tmpParams = params[tileOrder[i]];
			// assign to each tile layout parameters on tiles that it should be
			// located
			tile1.setLayoutParams(tmpParams);
		}
	}

	/**
	 * Saves the current tile order and elapsed time to preferences storage
	 * within current mode, unless the puzzle is solved
	 */
	private void saveProgress()
	{
		// A solved board is not saved, so resuming never reopens a finished puzzle.
		if (solved == false)
		{
			final SharedPreferences sprefs = getApplicationContext()
					.getSharedPreferences((String) null, 0);
			final SharedPreferences.Editor edit = sprefs.edit();
			for (int i = 0; i < gridSize * gridSize; i++)
			{

				// Keys have the form Imgv2<index>mode<mode>tile<i>; tile0 is what onCreate and
				// nextImage check to decide whether to offer resuming.
				edit.putInt("Imgv2" + imageIndex + "mode" + mode.toString() + "tile" + i, tileOrder[i]);
				Log.d("Puzzle", "Tile: " + tileOrder[i]);
			}
			// store time
			edit.putInt("Imgv2" + imageIndex + "mode" + mode.toString() + "time:" + "hours", Stopwatch.getInstance(ImagePuzzle.this, false).hours);
			edit.putInt("Imgv2" + imageIndex + "mode" + mode.toString() + "time:" + "minutes", Stopwatch.getInstance(ImagePuzzle.this, false).minutes);
			edit.putInt("Imgv2" + imageIndex + "mode" + mode.toString() + "time:" + "seconds", Stopwatch.getInstance(ImagePuzzle.this, false).seconds);
			edit.commit();
		}
	}

	/* Home button handler */
	public void home(final View view)
	{
		finish();
		if(solved == false)
		{
			// log
			Analytics.getInstance(this).sendEvent("GamePlayEvent",
					mode.toString(),				
				"Exit",
			"Image: " + imageIndex);
		}
	}


	/**
	 * Starts new game, removes the old one from storage then
	 * triggers tiles shuffling and starts timer to measure sorting game
	 */
	public void newGame(final View view)
	{
		// Cleared before shuffling so a later first focus change also shuffles instead of keeping
		// the built order.
		resumeRequested = false;
		final SharedPreferences sprefs = getApplicationContext().getSharedPreferences(
				(String) null, 0);

		final SharedPreferences.Editor edit = sprefs.edit();
		// reseting processing is just removing all saved tile order ids
		for (int i = 0; i < gridSize * gridSize; i++)
		{

			// Only tile keys are removed; stored time keys remain and are overwritten by the next
			// save.
			edit.remove("Imgv2" + imageIndex + "mode" + mode.toString() + "tile" + i);
		}
		edit.commit();
		
		shuffleTiles();

		backgroundLayout.removeView(resumeOptions);
		resumeOptions = null;
		// Passing true appears to start a fresh stopwatch instance, which the next call then
		// resumes.
		Stopwatch.getInstance(ImagePuzzle.this, true);
		Stopwatch.getInstance(ImagePuzzle.this, false).resume();
	}

	/**
	 * Next image button handler,
	 * requests from storage next image bitmap and loads it to puzzle plane
	 */
	public void nextImage(final View view)
	{
		// The index is advanced before the bounds check, so the button hides when the newly shown
		// image is the last allowed one.
		imageIndex++;
		final int imageCount = getResources().getInteger(R.integer.images_count);
		if (imageIndex >= imageCount)
		{
			// disable button if next image will not be available
			nextImageButton.setVisibility(View.INVISIBLE);
			nextImageText.setVisibility(View.INVISIBLE);
		}

		puzzleBitmap = ImageLoader.getInstance().loadBitmap(this, imageIndex, "images",
				getResources().getBoolean(R.bool.encrypted));
		final SharedPreferences sprefs = getApplicationContext().getSharedPreferences(
				(String) null, 0);
		if (sprefs.contains("Imgv2" + imageIndex + "mode" + mode.toString() + "tile0"))
		{
			// offer resume existing game
			showResumeOptions();
		}
		else
		{
			// start new game immediately
			resumeRequested = false;
			Stopwatch.getInstance(ImagePuzzle.this, true);
			Stopwatch.getInstance(ImagePuzzle.this, false).resume();
		}
		// Old tiles are removed before rebuilding so child indices again match tileOrder indices.
		puzzleFrame.removeAllViews();
		buildPuzzle();
		// Shuffled even when resume options are shown; choosing resume rebuilds and restores the
		// saved order.
		shuffleTiles();
		pauseListener.resumeGame();
		updatePauseIcon();
		
		solved = false;
		helpImage.setImageBitmap(puzzleBitmap);
		zoomedHelpImage.setImageBitmap(puzzleBitmap);
		startTimer();
		
		final Bundle extras = new Bundle();
		extras.putBoolean("is_designed_for_families", false);
		final AdRequest.Builder builder = new AdRequest.Builder()
				.addTestDevice(getResources().getString(R.string.test_device))
				.tagForChildDirectedTreatment(false)
				.addNetworkExtrasBundle(AdMobAdapter.class, extras);

		final AdRequest bannerReq = builder.setGender(0)
				.build();
		bannerAd.loadAd(bannerReq);
		AdManager.getInstance().setLastBannerRequestTime(System.currentTimeMillis());
		// A ready interstitial is shown on every image change; a new one is requested only when
		// the manager allows it and none is loaded.
		if(AdManager.getInstance().interstitialAd.isLoaded())
			AdManager.getInstance().interstitialAd.show();
		
		if(AdManager.getInstance().canRequestInterstitial())
		{
			Log.d("Puzzle", "InterstitialAdRequested: Now");
			AdManager.getInstance().setLastInterstitialRequestTime(System.currentTimeMillis());
			final Bundle extras2 = new Bundle();
			extras2.putBoolean("is_designed_for_families", false);
			final AdRequest.Builder builder2 = new AdRequest.Builder()
					.addTestDevice(getResources().getString(R.string.test_device))
					.tagForChildDirectedTreatment(false)
					.addNetworkExtrasBundle(AdMobAdapter.class, extras2);
			final AdRequest interAdReq = builder2.setGender(0).build();
			
			if(!AdManager.getInstance().interstitialAd.isLoaded())
			AdManager.getInstance().interstitialAd.loadAd(interAdReq);
		}
		Analytics.getInstance(this).sendEvent(
				"GameOptionsEvent",
				mode.toString(),
				"Next Image",
				"Image: " + imageIndex);
	}

	@Override
	public void onBackPressed()
	{
		Log.d("Puzzle", "CanPause: " + canPause);
		// While the resume choice is visible, Back leaves the activity rather than toggling pause.
		if (resumeOptions != null && resumeOptions.getVisibility() == View.VISIBLE)
		{
			super.onBackPressed();
		}
		else
		{
			// Ignored while a pause slide is animating, so pause and resume cannot overlap.
			if(canPause)
			{
				if(zoomShown)
				{
					zoomedHelpImage.setVisibility(View.GONE);
					zoomShown = false;
				}
				else
				{
					if(paused)
					{
						pauseListener.resumeGame();
						
					}
					else
					{
						pauseListener.pauseGame();
						
					}

				}
				updatePauseIcon();
			}
			
		}

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_puzzle);
		backgroundLayout = (FrameLayout) findViewById(R.id.framelayout_background);
		
		startTimer();
		/* Retrieve mode and image index from intent extras */
		final Bundle extras = getIntent().getExtras();
		// Requires extras with "mode" naming a Difficulty constant and "imageNum"; valueOf throws
		// on unknown names.
		mode = ModesActivity.Difficulty.valueOf(extras.get("mode").toString());
		imageIndex = extras.getInt("imageNum");
		puzzleBitmap = ImageLoader.getInstance().loadBitmap(this, imageIndex, "images",
				getResources().getBoolean(R.bool.encrypted));
		
		if (mode == ModesActivity.Difficulty.Easy)
		{
			gridSize = 3;
		}
		else if (mode == ModesActivity.Difficulty.Medium)
		{
			gridSize = 4;
		}
		else if (mode == ModesActivity.Difficulty.Hard)
		{
			gridSize = 5;
		}
		else if (mode == ModesActivity.Difficulty.XHard)
		{
			gridSize = 6;
		}
		else if (mode == ModesActivity.Difficulty.XXHard)
		{
			gridSize = 7;
		}
		else if (mode == ModesActivity.Difficulty.XXXHard)
		{
			gridSize = 8;
		}
		// Sized after gridSize is chosen, so its length is always gridSize * gridSize, from 9 for
		// Easy to 64 for XXXHard.
		tileOrder = new int[gridSize * gridSize];
		
		//interstitial ad
		if (AdManager.getInstance().interstitialAd == null)
		{
			AdManager.getInstance().interstitialAd = new InterstitialAd(getApplicationContext());
			AdManager.getInstance().interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
			AdManager.getInstance().interstitialAd.setAdListener(adListener);
		}
		if (!AdManager.getInstance().interstitialAd.isLoaded() && AdManager.getInstance().canRequestInterstitial())
		{
			Log.d("Puzzle", "InterstitialAdRequested: Now");
			AdManager.getInstance().setLastInterstitialRequestTime(System.currentTimeMillis());
			final Bundle extras2 = new Bundle();
			extras2.putBoolean("is_designed_for_families", false);
			final AdRequest.Builder builder = new AdRequest.Builder()
					.addTestDevice(getResources().getString(R.string.test_device))
					.tagForChildDirectedTreatment(false)
					.addNetworkExtrasBundle(AdMobAdapter.class, extras2);
			final AdRequest interAdReq = builder.setGender(0).build();
			AdManager.getInstance().interstitialAd.loadAd(interAdReq);
		}
		pauseLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPause);
		pauseButton = (ImageView) findViewById(R.id.imageViewPause);
		pausePanel = (RelativeLayout) findViewById(R.id.relativeLayoutPausePanel);
		/* views for time measurement */
		findViewById(R.id.textViewHoursValue);
		findViewById(R.id.textViewMinutesValue);
		findViewById(R.id.textViewSecondsValue);
		helpImage = (ImageView) findViewById(R.id.imageViewHelp);

		bannerAd = (AdView) findViewById(R.id.adViewBanner);
		nextImageButton = (ImageButton) findViewById(R.id.buttonNextImage);
		nextImageText = (TextView) findViewById(R.id.textViewNext);
		zoomedHelpImage = (ImageView) findViewById(R.id.imageViewHelpZoomed);

		final int imageCount = getResources().getInteger(R.integer.images_count);
		if (imageIndex >= imageCount)
		{
			// disable button if next image will not be available
			nextImageButton.setVisibility(View.INVISIBLE);
			nextImageText.setVisibility(View.INVISIBLE);
		}
		
		final Bundle extras2 = new Bundle();
		extras2.putBoolean("is_designed_for_families", false);
		final AdRequest.Builder builder = new AdRequest.Builder()
				.addTestDevice(getResources().getString(R.string.test_device))
				.tagForChildDirectedTreatment(false)
				.addNetworkExtrasBundle(AdMobAdapter.class, extras2);
		final AdRequest bannerReq = builder.setGender(0).build();

		bannerAd.loadAd(bannerReq);
		AdManager.getInstance().setLastBannerRequestTime(System.currentTimeMillis());

		helpImage.setImageBitmap(puzzleBitmap);
		zoomedHelpImage.setImageBitmap(puzzleBitmap);
		
		
		// Posted so the pause layout has been measured; a zero-length animation hides the panel
		// upward while leaving the pause button's height showing.
		pauseLayout.post(new Runnable() {
			
			@Override
			public void run()
			{
				// hide the pause panel, leaving only the pause button visible
				final ObjectAnimator animation = ObjectAnimator.ofFloat(pauseLayout, "translationY", 0.0f, -pauseLayout.getHeight()
						+ pauseButton.getHeight());
				animation.setDuration(0);
				animation.start();
			}
		});
		pauseButton.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent e) {

				// fix pause both states
				if(pausePanel.getVisibility() == View.INVISIBLE)
					pauseButton.setImageResource(R.drawable.pause_button);
				else
					pauseButton.setImageResource(R.drawable.resume_button_hover);
				// Moves count ACTION_MOVE events, not distance; over 6 moves the button follows
				// the finger horizontally while staying on screen.
				if (e.getAction() == MotionEvent.ACTION_MOVE) {

					touchMoves++;
					// start sliding down
					Log.d("onTouch", "Move");
					if(touchMoves > 6 && (int) e.getRawX() - pauseButton.getWidth() / 2 > 0
							&& (int) e.getRawX() + pauseButton.getWidth() / 2 < backgroundLayout
									.getWidth())
						pauseButton.setX((int) e.getRawX()
								- pauseButton.getWidth() / 2);
				}
				if (e.getAction() == MotionEvent.ACTION_UP) {
					// Fewer than 6 moves counts as a tap that toggles pause; a tap while the panel
					// is visible always resumes.
					if (touchMoves < 6) {
						// click event
						Log.d("onTouch", "Click");
						if (pausePanel.getVisibility() == View.INVISIBLE && canPause)
						{

							pauseListener.pauseGame();
						
						}
						else
						{							
							pauseListener.resumeGame();
						}
					}

					touchMoves = 0;
					//
					updatePauseIcon();
				}
				return true;
			}
		});

		//prompt user to resume when existing progress of current game and index is availnable
		final SharedPreferences sprefs = getApplicationContext().getSharedPreferences(
				(String) null, 0);
		if (sprefs.contains("Imgv2" + imageIndex + "mode" + mode.toString() + "tile0"))
		{
			// offer resume existing game
			showResumeOptions();
		}
		else
		{
			// start new game immediately
			resumeRequested = false;
			Stopwatch.getInstance(this, true);
			Stopwatch.getInstance(this, false).resume();
		}

		helpImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				zoomedHelpImage.setVisibility(View.VISIBLE);
				zoomedHelpImage.bringToFront();
				zoomShown = true;
			}
		});

		zoomedHelpImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view)
			{
				zoomedHelpImage.setVisibility(View.GONE);
				zoomShown = false;
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		return true;
	}

	@Override
	public void onDestroy()
	{
		//get a rid of unused bitmap right away
		puzzleBitmap.recycle();
		puzzleBitmap = null;
		bannerAd.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// stop banner ad
		bannerAd.pause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		bannerAd.resume();
	}


	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Puzzle screen touch event
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		final boolean result;
		//
		if (solved)
		{
			// do not drag if puzzle is solved
			result = super.onTouchEvent(event);

		}
		else if (selectedTile == null)
		{
			// do not drag if no tile was selected
			result = super.onTouchEvent(event);
		}
		else
		{
			// initialize holder rect to which original tile will be moved, or
			// swapped put to its own location
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// The slot is captured before the tile is first moved, so a failed drop can return
				// it and a successful one hands this slot to the displaced tile.
				dropBounds = new Rect(selectedTile.getLeft(), selectedTile.getTop(),
						selectedTile.getRight(), selectedTile.getBottom());
				// Brings the dragged tile above its siblings so it is drawn over the tiles it
				// passes.
				selectedTile.bringToFront();
			}

			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(selectedTile.getWidth(), selectedTile.getHeight());
			// place tile on finger position
			params.leftMargin = (int) event.getX() - params.width / 2 - puzzleFrame.getLeft();
			params.topMargin = (int) event.getY() - params.height / 2 - puzzleFrame.getTop();
			params.gravity = Gravity.TOP;
			selectedTile.setLayoutParams(params);

			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				result = dropSelectedTile(event);
			}
			else
				result = super.onTouchEvent(event);
		}
		return result;
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus)
	{
		// ensure initial size and location of puzzle will be determined only
		// once
		if (puzzleFrame == null)
		{
			buildPuzzle();
			// shuffle tile only if new board was genarated, on resuming existing
			// board
			// tiles should reoder themselves instead
			if (resumeRequested == false)
				shuffleTiles();

			super.onWindowFocusChanged(hasFocus);

		}
	}

	/**
	 * Rebuilds the puzzle from the current image and shuffles the tiles again,
	 * then resumes the game.
	 */
	public void resetGame(final View view)
	{
		puzzleFrame.removeAllViews();
		buildPuzzle();
		shuffleTiles();

		pauseListener.resumeGame();
		updatePauseIcon();
		
		solved = false;
		
		// log
		Analytics.getInstance(this).sendEvent("GameOptionsEvent",
				mode.toString(),
				"REST GAME",
				"Image: " + imageIndex);
	}

	public void resume(final View view)
	{

		// Rebuilds the board in solved order, then moves tiles to the saved arrangement; requires
		// tile keys saved for this image and mode.
		resumeRequested = true;
		puzzleFrame.removeAllViews();
		buildPuzzle();
		final SharedPreferences sprefs = getApplicationContext().getSharedPreferences(
				(String) null, 0);
		// restore tile order from saved preferences
		for (int i = 0; i < gridSize * gridSize; i++)
		{
			final String key = "Imgv2" + imageIndex + "mode" + mode.toString() + "tile" + i;
			// A missing tile key reads as -1; restoreTileLayouts would then index params[-1] and
			// throw, so every tile key 0..gridSize*gridSize-1 must exist once tile0 does.
			tileOrder[i] = sprefs.getInt(key, -1);
			Log.d("Puzzle", "Tile: " + tileOrder[i]);
		}
		// restore time
		String key2 = "Imgv2" + imageIndex + "mode" + mode.toString() + "time:" + "hours";
		// Stored time parts default to 0 when a key is absent, so a save that holds tile keys but
		// no time keys resumes with the stopwatch at zero rather than failing.
		Stopwatch.getInstance(ImagePuzzle.this, false).hours = sprefs.getInt(key2, 0);
			key2 = "Imgv2" + imageIndex + "mode" + mode.toString() + "time:" + "minutes";
			Stopwatch.getInstance(ImagePuzzle.this, false).minutes = sprefs.getInt(key2, 0);
			key2 = "Imgv2" + imageIndex + "mode" + mode.toString() + "time:" + "seconds";
			Stopwatch.getInstance(ImagePuzzle.this, false).seconds = sprefs.getInt(key2, 0);
		//
		restoreTileLayouts();
		// remove resumeOptions from puzzle field
		backgroundLayout.removeView(resumeOptions);
		resumeOptions = null;
		
		Stopwatch.getInstance(this, false).resume();
	}

}
