/*
 * Runs a landscape toy-car screen where buttons play sounds through the inner SoundPoolPlayer,
 * swap the background drawable of layout1 and call play or stop on a Launcher, while two tyre
 * images spin under touch, fling and race input. Each wheel has its own set of helpers (size
 * fields, Matrix, gesture listener, touch listener, angle function and fling runnable), and every
 * one of them ends in rotateDialer or rotateDialer2, which post-rotate a kept Matrix around the
 * view centre. Rotation needs onGlobalLayout to have recorded the view size and centred a scaled
 * bitmap first; until then the pivot is the top-left corner. The siren and door buttons share one
 * Timer and counter, guarded by sirenCheck and doorCheck so only one sequence runs at a time. Ads
 * load in onCreate and onStart, and the interstitial is shown on the back key.
 */
package alraren.simulatorkids.topbest;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.immersion.uhl.Launcher;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	 /**
	  * The two tyre views; the first is only ever transformed through matrix and the second
	  * through matrix2, so each dialer pairs with the fields of the same suffix below.
	  */
	 private ImageView 		dialer;
	 private ImageView		dialer2;
	 /**
	  * Measured view sizes, zero until the first global layout; they give the rotation pivot and
	  * the centre used by getAngle, so while they are zero the pivot is the top-left corner.
	  */
	 private int 			dialerWidth, dialerHeight;
	 private int 			dialerWidth2, dialerHeight2;
	 private GestureDetector detector;
	 private GestureDetector detector2;
	 // needed for detecting the inversed rotations
	 private boolean[] 		quadrantTouched;
	 /**
	  * Same role for the second wheel; five slots let quadrant numbers 1 to 4 index the array
	  * directly, and the touch code never sets slot 0.
	  */
	 private boolean[] 		quadrantTouched2;
	 /**
	  * False while a finger is down on the first wheel, which makes a pending FlingRunnable stop
	  * at its next run; set back to true on release.
	  */
	 private boolean 		allowRotating;
	 private boolean 		allowRotating2;
	 
	 /**
	  * Static, so decoded bitmaps and matrices outlive a recreated activity; onCreate decodes only
	  * when null and resets an existing matrix so the wheel starts unrotated.
	  */
	 private static Bitmap imageOriginal, imageScaled;
	 private static Matrix matrix;
	 
	 private static Bitmap imageOriginal2, imageScaled2;
	 private static Matrix matrix2;
	 RelativeLayout layout1;
	 Launcher viber;
	 MediaPlayer mPlayer;

	 Button btSiren,btVibrate,btHeadLight,btRace,btBreak,btHorn,btDoor;
	 SoundPoolPlayer 	sound;	 
	 Timer flashTimer;
	 Timer raceTimer;
	 /**
	  * Shared countdown for the siren and door flashes; each sequence overwrites this starting
	  * value before its timer runs.
	  */
	 int flashCount=6;
	 private PublisherInterstitialAd interstitial;
	 	 

	 /**
	  * Display width divided by height, e.g. 1280 by 720 gives about 1.78.
	  */
	 double resolution=0;
	
	 /**
	  * 1 means the door sequence is idle and 0 means its flash timer is running; sirenCheck uses
	  * the same two values for the siren.
	  */
	 int doorCheck=1;
	 int sirenCheck=1;
	 int toggleScreen=1; // 1 = headlights off, 0 = headlights on
	 /**
	  * Every vibration block chooses between play and stop on the Launcher from this flag; the
	  * vibrate button flips it.
	  */
	 boolean vibrateCheck=true;
	
	 
	@Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	    	super.onCreate(savedInstanceState);
	    	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    	
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    	
	    	
	    	 
	    	 Display display = getWindowManager().getDefaultDisplay(); 
	    	 double width = display.getWidth(); 
	    	 double height = display.getHeight(); 
	    	 resolution=width/height;	    	
	    	
	   
	        // Layout is picked by display height in pixels: 720 picks activity_main, 480 picks
	        // small and 240 picks smallest; each must hold every view looked up below, or
	        // findViewById returns null and setting a listener throws.
	        if(height>=500){
	    	setContentView(R.layout.activity_main);
	        }else if(height<500 && height>=300){
	        	
	        setContentView(R.layout.small);	
    	 }else if(height<300){    		 
        		setContentView(R.layout.smallest);	
       }
    	         
	     //ADS
	           		
	          		interstitial = new PublisherInterstitialAd(this);
	    	    	// Set the ad unit ID
	    	    	interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    	    	// Requested here so the interstitial may already be loaded when
	    	    	// displayInterstitial runs on the back key.
	    	    	PublisherAdRequest adRequest1 = new PublisherAdRequest.Builder()
	    	    	  .build();
	    	    	
	    	    	interstitial.loadAd(adRequest1);		
	        
	        
	        vibrateCheck=true;	        
			 
	        // If construction throws, viber stays null; the later play and stop calls sit in catch
	        // blocks that absorb the resulting NullPointerException, a RuntimeException.
	        try {
			    viber = new Launcher(this);
			} catch (Exception e) {
			    Log.e("My App", "Exception!: " + e.getMessage());
			}      
	        // Creating the player only starts loading the samples, so the startup sound below
	        // waits inside playShortResource until it can play.
	        sound = new SoundPoolPlayer(this);
	        sound.playShortResource(R.raw.startup);
		        
	        					
			btRace = findViewById(R.id.btRace);
	        btBreak = findViewById(R.id.btBreak);
	        btDoor = findViewById(R.id.btDoor);
	        btHorn = findViewById(R.id.btHorn);
	        btHeadLight = findViewById(R.id.btHeadLight);	       
	        layout1 = findViewById(R.id.layout1);	       
	        btSiren = findViewById(R.id.btSiren);
	        btVibrate = findViewById(R.id.btVibrate);	        
	        
	        // Only flips the flag; the effect shows at the next vibration block that reads it.
	        btVibrate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					vibrateCheck=!(vibrateCheck);					
					
				}
			});
	        
	        btHorn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sound.playShortResource(R.raw.beepbeep);
				}
			});
	      
	        
	
	        //rotate
	        try {
		    	// Decoded once per process thanks to the static fields; an OutOfMemoryError is
		    	// printed and leaves the bitmap null.
		    	if (imageOriginal == null) {
		    		imageOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.tyre);
		    	}
		    	if (imageOriginal2 == null) {
		    		imageOriginal2 = BitmapFactory.decodeResource(getResources(), R.drawable.tyre);
		    	}
	        } catch(OutOfMemoryError e) {
	        	e.printStackTrace();
	        }
	        if (matrix == null) {
        		matrix = new Matrix();
        	} else {
	        	matrix.reset();
	        }
        	if (matrix2 == null) {
        		matrix2 = new Matrix();
        	} else {
	        	matrix2.reset();
        	}
	        // Each wheel has its own detector, so a fling on one view spins only that wheel.
	        detector = new GestureDetector(this, new MyGestureDetector());      
	        detector2 = new GestureDetector(this, new MyGestureDetector2());
	        quadrantTouched = new boolean[] { false, 
	        		false, false, false, false }; 
	        allowRotating = true;
	        quadrantTouched2 = new boolean[] { false, false, false, false, false }; 
	        allowRotating2 = true;
	        dialer = findViewById(R.id.imageView_rim);	        
	        dialer.setOnTouchListener(new MyOnTouchListener()); 
	        // Called on every layout pass, but the zero check makes the scaling run only once the
	        // view has a real size.
	        dialer.getViewTreeObserver().addOnGlobalLayoutListener(
	    	new ViewTreeObserver.OnGlobalLayoutListener() {
	    	@Override
	    	public void onGlobalLayout() {
	    		try {
	    			if (dialerHeight == 0 || dialerWidth == 0) {
	    				dialerHeight = dialer.getHeight();
	    				dialerWidth = dialer.getWidth();
	    				Matrix resize = new Matrix();
	    				// Scales the tyre to fit the shorter side: a 300x200 view and a 400x400
	    				// bitmap give 0.5 on both axes, a 200x200 result.
	    				resize.postScale((float)Math.min(dialerWidth, dialerHeight) / (float)imageOriginal.getWidth(), (float)Math.min(dialerWidth, dialerHeight) / (float)imageOriginal.getHeight());
	    				imageScaled = Bitmap.createBitmap(imageOriginal, 0, 0, imageOriginal.getWidth(), imageOriginal.getHeight(), resize, false);
	    	            // Centres the scaled bitmap: with the numbers above px = 150 - 100 = 50
	    	            // and py = 100 - 100 = 0; the translation stays in matrix, so later
	    	            // rotations act on the centred image.
	    	            float px = (float) (dialerWidth / 2) - (float)(imageScaled.getWidth() / 2);
	    	            float py = (float) (dialerHeight / 2) - (float)(imageScaled.getHeight() / 2);
	    	            matrix.postTranslate(px, py);
	    	            dialer.setImageBitmap(imageScaled);
	    	            dialer.setImageMatrix(matrix);
	    			}
	    		} catch (OutOfMemoryError e) {}
	    	}});

         
	        
	        
	        // Mirrors the first wheel, using only the fields with suffix 2.
	        dialer2 = findViewById(R.id.imageView_rim2);	      	                   
	        dialer2.setOnTouchListener(new MyOnTouchListener2());	         
	     	        
	        dialer2.getViewTreeObserver().addOnGlobalLayoutListener(
	    	new ViewTreeObserver.OnGlobalLayoutListener() {
	    	@Override
	    	public void onGlobalLayout() {
	    		try {
	    			// Same once-only scaling and centring as the first wheel's listener.
	    			if (dialerHeight2 == 0 || dialerWidth2 == 0) {
	    				dialerHeight2 = dialer2.getHeight();
	    				dialerWidth2 = dialer2.getWidth();
	    				Matrix resize = new Matrix();
	    				resize.postScale((float)Math.min(dialerWidth2, dialerHeight2) / (float)imageOriginal2.getWidth(), (float)Math.min(dialerWidth2, dialerHeight2) / (float)imageOriginal2.getHeight());
	    				imageScaled2 = Bitmap.createBitmap(imageOriginal2, 0, 0, imageOriginal2.getWidth(), imageOriginal2.getHeight(), resize, false);
	    	            float px = (float) (dialerWidth2 / 2) - (float)(imageScaled2.getWidth() / 2);
	    	            float py = (float) (dialerHeight2 / 2) - (float)(imageScaled2.getHeight() / 2);
	    	            matrix2.postTranslate(px, py);
	    	            dialer2.setImageBitmap(imageScaled2);
	    	            dialer2.setImageMatrix(matrix2);
	    			}
	    		} catch (OutOfMemoryError e) {}
	    	}});
	        
	        
	           
	        
	        
	        btRace.setOnTouchListener(new View.OnTouchListener() {				
				
	
				
				public boolean onTouch(View v, MotionEvent event) {
					
			 	 // The raw action is compared, so only the single-pointer ACTION_DOWN and
			 	 // ACTION_UP values match these branches.
			 	 int event_action = event.getAction();
			        if(event_action == MotionEvent.ACTION_DOWN){ 	
			    
			        	// A new MediaPlayer per press; the matching ACTION_UP stops and releases
			        	// it, so the up branch relies on the player and raceTimer set by the
			        	// preceding down.
			        	mPlayer = MediaPlayer.create(MainActivity.this, R.raw.carsound);
			        	mPlayer.start();
			        	
			        	if(vibrateCheck){
							try{			
								viber.play(112);			
							}catch(RuntimeException ex){						
							}			
							
						}else{
							try{			
								viber.stop();			
							}catch(RuntimeException ex){						
							}															
						}			        	
			        	
			        	// Every 1 ms tick posts a -30 degree turn of both wheels to the UI thread,
			        	// because views may only be changed there.
			        	raceTimer = new Timer();
			        	raceTimer.schedule(new TimerTask() {
			        		

							
							public void run() {
							    runOnUiThread(new Runnable() {

								@Override
								public void run() {									
									
								    
									rotateDialer(-30F);
									rotateDialer2(-30F);

								}
								    });
							}
			        	}, 0, 1);
			        	
			        
			        
			        }else if(event_action == MotionEvent.ACTION_UP){
			        	
			        	
			        	if(vibrateCheck){
							try{			
								viber.play(120);			
							}catch(RuntimeException ex){						
							}			
							
						}else{
							try{			
								viber.stop();			
							}catch(RuntimeException ex){						
							}															
						}
			        
			        	
			        	// The engine sound ends, each wheel is given a -1000 fling that coasts
			        	// down, and then the tick timer is cancelled.
			        	mPlayer.stop();
			        	mPlayer.release();
			        	dialer.post(new FlingRunnable(-1000));
			        	dialer2.post(new FlingRunnable2(-1000));
			        	
			        	raceTimer.cancel();
			        	 

			        }
					
					// Returning false leaves the event unconsumed, so the Button still runs its
					// own touch handling.
					return false;
				}
			});
	        
	        
btBreak.setOnTouchListener(new View.OnTouchListener() {				
				
	
				
				public boolean onTouch(View v, MotionEvent event) {
					
			 	 int event_action = event.getAction();
			        if(event_action == MotionEvent.ACTION_DOWN){
			        	
			        	if(vibrateCheck){
							try{			
								viber.play(43);			
							}catch(RuntimeException ex){						
							}			
							
						}else{
							try{			
								viber.stop();			
							}catch(RuntimeException ex){						
							}															
						}
			        
			        		

			        	// The braking background depends on the headlights: back with them off,
			        	// frontback with them on.
			        	if(toggleScreen==1){
			        		layout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));	
			        	}else{			        		
			        		layout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.frontback));			        							        		
			        	}				    
			        	rotateDialer(0);
						rotateDialer2(0);
						// Stops only the stream started last, then plays the brake sound.
						sound.stopSound();						
			        	sound.playShortResource(R.raw.brake);
			     }else if(event_action == MotionEvent.ACTION_UP){		
			    	 
			    	 
			    	 // Release restores the resting background for the current headlight state.
			    	 if(toggleScreen==1){
			        		layout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.still));	
			        	}else{
			         			
			         		layout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.front));	
			        	}			        	
			        
			     }
					
					return false;
				}
			});
	        
	      
	        // The background and toggleScreen change together here, and the brake, siren and door
	        // code read toggleScreen to pick their drawables.
	        btHeadLight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(toggleScreen==1){
					layout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.front));
					toggleScreen=0;
					}else{
						layout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.still));	
						toggleScreen=1;
					}					
				}
			});  
	        
	        
	        
	        // Runs during onCreate with vibrateCheck just set to true; the catch absorbs any
	        // failure, including a null viber.
	        if(vibrateCheck){
				try{			
					viber.play(120);			
				
				}catch(RuntimeException ex){
				}					
			}else{
				try{			
					viber.stop();			
				}catch(RuntimeException ex){
				}											
			}
	        
	        
	        

	        btSiren.setOnClickListener(new View.OnClickListener() {				
				
				public void onClick(View v) {
					// Runs on every press, so a press while either sequence is running only
					// silences the last stream.
					sound.stopSound();
																
					  
					 // Siren and door share flashCount and flashTimer. Both start only when neither is
					 // running, so one sequence owns them at a time.
					 if(doorCheck==1 && sirenCheck==1){
							
							sirenCheck=0;
							 sound.stopSound();	 
							 sound.playShortResource(R.raw.policesiren);	
							 
							 flashTimer = new Timer();	
							 // flashCount counts down once every 500 ms from 8, flashing siren1 on even
							 // values and siren2 on odd. Ten ticks take it to -2, about 4.5 s, and
							 // then the plain background is restored.
							 flashCount=8;
							 // First tick runs at once, then every 500 ms on the timer's own
							 // thread.
							 flashTimer.schedule(new TimerTask() {								 
								
								
								public void run() {
								    runOnUiThread(new Runnable() {

									@Override
									public void run() {										
										
										// The drawable set is chosen from toggleScreen on each
										// tick, so switching the headlights mid-sequence switches
										// the flash images too.
										if(toggleScreen==1){
										 flashCount--;
											 Log.e("value i", ""+flashCount);
											 if(flashCount%2==0){
												 layout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.siren1));		
												 }else{
												 layout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.siren2));		
												 }												
												
										}else{
														 flashCount--;
														 Log.e("value i", ""+flashCount);
														 if(flashCount%2==0){
															 layout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.front_siren1));		
															 }else{
															 layout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.front_siren2));		
															 }										 
												}
											 
											 // Checked after the decrement on the same tick, so at
											 // -2 the plain background replaces the flash drawn
											 // just before it.
											 if(flashCount<-1){
												 if(toggleScreen==1){
													 layout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.still));	
												 }else{
													 layout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.front));	
												 }
											 }
									
										}
									    });

										// This runs on the timer thread right after posting, so it
										// reads flashCount as last changed on the UI thread. Setting
										// sirenCheck back to 1 lets the siren or door start again.
										if(flashCount<-1){
											flashTimer.cancel();
											sirenCheck=1;										
											
										}			
									}}, 0, 500);	
							 		
						}
					  

				}
			});
	        
	        // Same vibration choice again; no listener can run during onCreate, so vibrateCheck is
	        // still true here.
	        if(vibrateCheck){
				try{			
					viber.play(120);			
				}catch(RuntimeException ex){						
				}			
				
			}else{
				try{			
					viber.stop();			
				}catch(RuntimeException ex){						
				}															
			}
	        
	        
	        

	        btDoor.setOnClickListener(new View.OnClickListener() {				
				
				public void onClick(View v) {
					sound.stopSound();
					
					
					
					 
					 // Same guard as the siren: the door sequence starts only when both sequences
					 // are idle.
					 if(doorCheck==1 && sirenCheck==1){
							
						 	doorCheck=0;
							sound.playShortResource(R.raw.alarm);	
							 
							 flashTimer = new Timer();	
							 // Counting down from 10, the background alternates still (front with the
							 // headlights on) and alarm on each 500 ms tick. The timer stops once
							 // flashCount reaches -1, after eleven ticks.
							 flashCount=10;
							 flashTimer.schedule(new TimerTask() {							 									 
								
								public void run() {
								    runOnUiThread(new Runnable() {

									@Override
									public void run() {										
										
										
										 // Tick one takes 10 to 9 and shows alarm, tick two
										 // reaches 8 and shows the resting drawable, which is
										 // front instead of still while the headlights are on.
										 flashCount--;
										 Log.e("value i", ""+flashCount);
										 if(flashCount%2==0){
											 layout1.setBackgroundDrawable(getResources().getDrawable(toggleScreen==1 ? R.drawable.still : R.drawable.front));		
											 }else{
											 layout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm));		
											 }
									
										}
									    });

										// Read on the timer thread right after posting; once
										// flashCount reaches -1 the timer stops and doorCheck
										// frees the shared timer for either sequence.
										if(flashCount<=-1){
											flashTimer.cancel();
											doorCheck=1;										
											
										}			
									}}, 0, 500);	
						
									 			 
							}									
				}
				}
			);
	        
	        // Third run of the vibration choice in onCreate, with the same flag value.
	        if(vibrateCheck){
				try{			
					viber.play(120);			
				}catch(RuntimeException ex){						
				}			
				
			}else{
				try{			
					viber.stop();			
				}catch(RuntimeException ex){						
				}															
			}
	        

	      
	    }    
	  
	  
	  /**
	   * Shows the interstitial only if loading has finished; otherwise nothing happens and no new
	   * load is requested.
	   */
	  public void displayInterstitial() {
		    if (interstitial.isLoaded()) {
		      interstitial.show();
		    }
		  }	
	
	  // rotate the  image
	    private void rotateDialer(float degrees) {
	    	// postRotate adds to the kept matrix, so turns accumulate; the pivot is the view
	    	// centre, taken from integer halves of the size.
	    	matrix.postRotate(degrees, dialerWidth / 2, dialerHeight / 2);
	    	dialer.setImageMatrix(matrix);
	    } 
	    private void rotateDialer2(float degrees) {
	    	// Second wheel's version, pivoting on its own centre.
	    	matrix2.postRotate(degrees, dialerWidth2 / 2, dialerHeight2 / 2);
	    	dialer2.setImageMatrix(matrix2);
	    } 
	    
	    /**
	     * Converts a touch point to an angle in degrees, 0 to 360, measured counterclockwise from
	     * the right of the dialer's centre. The y axis is flipped so that up is positive. For a
	     * 200x200 dialer, a touch at (200, 100) gives 0, (100, 0) gives 90, (0, 100) gives 180 and
	     * (100, 200) gives 270. A touch exactly at the centre gives 0.
	     */
	    private double getAngle(double xTouch, double yTouch) {
	        double x = xTouch - (dialerWidth / 2d);
	        double y = dialerHeight - yTouch - (dialerHeight / 2d);
	        // Returns early so the hypot below is never zero.
	        if (x == 0 && y == 0) return 0;
	        switch (getQuadrant(x, y)) {
	            case 1:
	                // asin gives -90 to 90 degrees and each case shifts it into its quadrant's
	                // range, e.g. x = -50, y = 50 gives asin 45 and case 2 returns 135.
	                return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
	            case 2:
	                return 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
	            case 3:
	                return 180 + (-1 * Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
	            case 4:
	                return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
	            default:
	                return 0;
	        }
	    }
	    /**
	     * Points on the axes go to the lower-numbered side: the centre counts as quadrant 1, and y
	     * = 0 with negative x counts as 2.
	     */
	    private static int getQuadrant(double x, double y) {
	        if (x >= 0) {
	            return y >= 0 ? 1 : 4;
	        } else {
	            return y >= 0 ? 2 : 3;
	        }
	    }

	    /**
	     * Same conversion as getAngle, measured against the second wheel's size.
	     */
	    private double getAngle2(double xTouch, double yTouch) {
	        double x = xTouch - (dialerWidth2 / 2d);
	        double y = dialerHeight2 - yTouch - (dialerHeight2 / 2d);
	        if (x == 0 && y == 0) return 0;
	        switch (getQuadrant2(x, y)) {
	            case 1:
	                return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
	            case 2:
	                return 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
	            case 3:
	                return 180 + (-1 * Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
	            case 4:
	                return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
	            default:
	                return 0;
	        }
	    }
	    /**
	     * Same rule as getQuadrant, used for the second wheel.
	     */
	    private static int getQuadrant2(double x, double y) {
	        if (x >= 0) {
	            return y >= 0 ? 1 : 4;
	        } else {
	            return y >= 0 ? 2 : 3;
	        }
	    }	

	    //gesture detector

	    // private class that detect the right gesture
	    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	        @Override
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	                float velocityY) {
	            // Quadrants of the fling's start and end, in the same y-up frame as getAngle.
	            int quadrant1 = getQuadrant(e1.getX() - (dialerWidth / 2), dialerHeight - e1.getY() - (dialerHeight / 2));
	            int quadrant2 = getQuadrant(e2.getX() - (dialerWidth / 2), dialerHeight - e2.getY() - (dialerHeight / 2));
	            // these quadrant combinations spin the wheel the other way
	            if (quadrant1 == 2 && quadrant2 == 2 && Math.abs(velocityX) < Math.abs(velocityY)
	                    || quadrant1 == 3 && quadrant2 == 3
	                    || quadrant1 == 1 && quadrant2 == 3
	                    || quadrant1 == 4 && quadrant2 == 4 && Math.abs(velocityX) > Math.abs(velocityY)
	                    || quadrant1 == 2 && quadrant2 == 3
	                    || quadrant1 == 3 && quadrant2 == 2
	                    || quadrant1 == 3 && quadrant2 == 4
	                    || quadrant1 == 4 && quadrant2 == 3
	                    || quadrant1 == 2 && quadrant2 == 4 && quadrantTouched[3]
	                    || quadrant1 == 4 && quadrant2 == 2 && quadrantTouched[3]) {
	            	// The speed passed on is velocityX + velocityY, e.g. 800 and -300 give 500, a
	            	// first turn of 100 degrees in FlingRunnable.
	            	dialer.post(new FlingRunnable(-1 * (velocityX + velocityY)));
	            } else {
	            	dialer.post(new FlingRunnable(velocityX + velocityY));
	            }
	            return true;
	        }
	    }  	    
	    
	    /**
	     * Same decision table for the second wheel, reading quadrantTouched2.
	     */
	    private class MyGestureDetector2 extends GestureDetector.SimpleOnGestureListener {
	        @Override
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	                float velocityY) {
	            int quadrant1 = getQuadrant2(e1.getX() - (dialerWidth2 / 2), dialerHeight2 - e1.getY() - (dialerHeight2 / 2));
	            int quadrant2 = getQuadrant2(e2.getX() - (dialerWidth2 / 2), dialerHeight2 - e2.getY() - (dialerHeight2 / 2));
	            // these quadrant combinations spin the wheel the other way
	            if (quadrant1 == 2 && quadrant2 == 2 && Math.abs(velocityX) < Math.abs(velocityY)
	                    || quadrant1 == 3 && quadrant2 == 3
	                    || quadrant1 == 1 && quadrant2 == 3
	                    || quadrant1 == 4 && quadrant2 == 4 && Math.abs(velocityX) > Math.abs(velocityY)
	                    || quadrant1 == 2 && quadrant2 == 3
	                    || quadrant1 == 3 && quadrant2 == 2
	                    || quadrant1 == 3 && quadrant2 == 4
	                    || quadrant1 == 4 && quadrant2 == 3
	                    || quadrant1 == 2 && quadrant2 == 4 && quadrantTouched2[3]
	                    || quadrant1 == 4 && quadrant2 == 2 && quadrantTouched2[3]) {
	            	dialer2.post(new FlingRunnable2(-1 * (velocityX + velocityY)));
	            } else {
	            	dialer2.post(new FlingRunnable2(velocityX + velocityY));
	            }
	            return true;
	        }
	    }  	    	    
	    
	    
	    // private class for the touch gesture
	    private class MyOnTouchListener implements View.OnTouchListener {
			/**
			 * Angle of the previous event, so each move rotates by the change since the last one
			 * rather than since the press.
			 */
			private double startAngle;
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                    // reset the touched quadrants
	                    for (int i = 0; i < quadrantTouched.length; i++) {
	                        quadrantTouched[i] = false;
	                    }
	                    // Clearing this stops any running fling at its next frame, so touching the
	                    // wheel catches it.
	                    allowRotating = false;
	                    startAngle = getAngle(event.getX(), event.getY());            
	                    break;            
	                case MotionEvent.ACTION_MOVE:
	                    // Angles grow counterclockwise while a positive postRotate turns clockwise
	                    // on screen, so start minus current follows the finger: moving from 90 to
	                    // 80 degrees rotates by +10, clockwise.
	                    double currentAngle = getAngle(event.getX(), event.getY());
	                    Log.e("angle", ""+(float)(startAngle - currentAngle));                    
	                    //rotate image one
	                    rotateDialer((float) (startAngle - currentAngle));	                    
	                    startAngle = currentAngle;
	                    break;
	                case MotionEvent.ACTION_UP:
	                    allowRotating = true;
	                    break;
	            }
	            // set the touched quadrant to true
	        	quadrantTouched[getQuadrant(event.getX() - (dialerWidth / 2), dialerHeight - event.getY() - (dialerHeight / 2))] = true;
	            // Every event reaches the detector after its quadrant is marked, including the
	            // down, so it can recognise a fling when the finger lifts.
	            detector.onTouchEvent(event);
	            // Returning true keeps the move and up events coming to this listener.
	            return true;
	        }
	    }
	    
	    /**
	     * Second wheel's copy, using getAngle2, quadrantTouched2, allowRotating2 and detector2.
	     */
	    private class MyOnTouchListener2 implements View.OnTouchListener {
            private double startAngle;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // reset the touched quadrants
                        for (int i = 0; i < quadrantTouched2.length; i++) {
                            quadrantTouched2[i] = false;
                        }
                        allowRotating2 = false;
                        startAngle = getAngle2(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        double currentAngle = getAngle2(event.getX(), event.getY());
                        Log.e("angle", ""+(float)(startAngle - currentAngle));                        
                       // rotate image two
                        rotateDialer2((float) (startAngle - currentAngle));
                        startAngle = currentAngle;
                        break;                    
                    case MotionEvent.ACTION_UP:
                        allowRotating2 = true;
                        break;
                }
                // set the touched quadrant to true
                quadrantTouched2[getQuadrant2(event.getX() - (dialerWidth2 / 2), dialerHeight2 - event.getY() - (dialerHeight2 / 2))] = true;
                
                detector2.onTouchEvent(event);
                return true;
            }
        }   
	    
	    // runnable that spins the dialer
	    private class FlingRunnable implements Runnable {
	        private float velocity;
	        public FlingRunnable(float velocity) {
	            this.velocity = velocity;
	        }
	        @Override
	        public void run() {
	            // Each run turns velocity/5 degrees and divides velocity by 1.0666, reposting
	            // itself for the next frame; from -1000 the first turn is -200 degrees and it ends
	            // after 83 runs, when |velocity| is 5 or less, or sooner once allowRotating is
	            // false.
	            if ((Math.abs(velocity) > 5) // put a threshold
	                    && (allowRotating)) {
	                rotateDialer(velocity / 5);
	                velocity /= 1.0666F; // slow down the velocity
	                dialer.post(this); // post itself to the view queue
	            }
	        }
	    }
	    /**
	     * Same decay for the second wheel, cut short by allowRotating2.
	     */
	    private class FlingRunnable2 implements Runnable {
	        private float velocity;
	        public FlingRunnable2(float velocity) {
	            this.velocity = velocity;
	        }
	        @Override
	        public void run() {
	            if ((Math.abs(velocity) > 5) // put a threshold
	                    && (allowRotating2)) {
	                rotateDialer2(velocity / 5);
	                velocity /= 1.0666F; // slow down the velocity
	                dialer2.post(this); // post itself to the view queue
	            }
	        }
	    }    

	    
	    
    @Override
	    protected void onStart() {	    	
	        super.onStart();	
	        // The banner ad is requested on each start; any exception from the lookup or the load
	        // is ignored.
	        try {

	        AdView adView = this.findViewById(R.id.adView);
	        AdRequest adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);	
                                
	        }catch(Exception ex){
	        	
	        }
	        
	        // Re-applies the vibration choice whenever the activity becomes visible.
	        if(vibrateCheck){
				try{			
					viber.play(120);			
				}catch(RuntimeException ex){}
									
			}else{
				try{			
					viber.stop();			
				}catch(RuntimeException ex){}
			}

	    }
    	
    @Override
    protected void onPause() {    	
    	
    	super.onPause();
    	// Separate try blocks, so a failure while stopping the Launcher still lets the sound stop.
    	try{
    		viber.stop();    		
    	}catch(Exception ex){}
    	try{
    		sound.stopSound();

    	}catch(Exception ex){	        	
    	}      	
    	
    }   
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// After release the player field is null, so a second release, as after the back key,
    	// throws and is caught here.
    	try{
    		sound.release();
    	}catch(Exception ex){}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows a ready interstitial, stops vibration and releases the SoundPool before super
        // handles the key; a throw at any step skips the rest of the block.
        if (keyCode == KeyEvent.KEYCODE_BACK) {           
                
                try {
                	displayInterstitial();                   
                    viber.stop();                   
                    sound.release();                    

                } catch (Exception ex) {
                    Log.e("No able to release", ex.toString());
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    
    /**
     * Wraps a SoundPool that preloads six raw resources and remembers the last stream it started,
     * so stopSound can end it.
     */
    public class SoundPoolPlayer {    
    	
    	private SoundPool mShortPlayer= null;    
    	/**
    	 * Maps a raw resource ID to the sound ID returned by load; only these six keys can be
    	 * played.
    	 */
    	private HashMap<Integer, Integer> mSounds = new HashMap<>();    

    	/**
    	 * -1 until the first play, so it names no stream before then.
    	 */
    	int streamID=-1;
    	
    	/**
    	 * The pool allows 10 streams at once on the music stream; load is asynchronous, so a
    	 * sample may not be playable yet when play is first called.
    	 */
    	public SoundPoolPlayer(Context pContext)   
    	{        
    		// setup Soundpool         

    			this.mShortPlayer = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
    			
 
    			// Each entry stores the ID that load returns, with 1 passed as the load priority.
    			mSounds.put(R.raw.brake,this.mShortPlayer.load(pContext, R.raw.brake, 1));
    			mSounds.put(R.raw.beepbeep,this.mShortPlayer.load(pContext, R.raw.beepbeep, 1));
    			mSounds.put(R.raw.startup,this.mShortPlayer.load(pContext, R.raw.startup, 1));
    			mSounds.put(R.raw.alarm,this.mShortPlayer.load(pContext, R.raw.alarm, 1));
    			mSounds.put(R.raw.policesiren,this.mShortPlayer.load(pContext, R.raw.policesiren, 1));   			
    			mSounds.put(R.raw.carsound,this.mShortPlayer.load(pContext, R.raw.carsound, 1));   			
    			    			
    		} 
    
    	public void playShortResource(int piResource) {        

    		// Unboxing throws NullPointerException for a resource not loaded in the constructor;
    		// the play loop then repeats until SoundPool returns a nonzero stream ID, since 0
    		// means no stream started, e.g. while the sample is still loading, and the call does
    		// not return until then.
    		int iSoundId = mSounds.get(piResource);   		
    		while((streamID=this.mShortPlayer.play(iSoundId, 0.99f, 0.99f, 0, 0, 1.0f))==0);    		
    		// This logs the activity's flashCount, not the sound.
    		Log.e("Play", ""+flashCount);
    	} 
    	   	    
    	public void playLoopResource(int piResource) {        

    			// The looping stream also becomes streamID, so stopSound ends it only until
    			// another play replaces that ID.
    			int iSoundId = mSounds.get(piResource);
    		do{
    		// loop the sound endlessly at equal left and right volume, retrying until a stream starts
    			
    		streamID=this.mShortPlayer.play(iSoundId, 0.99f, 0.99f, -1, 0, 1.0f);    		
    		
    		}while(streamID==0);
    		Log.e("Play", ""+flashCount);    			
    				
    		} 
    
    	public void stopSound(){
    		// Stops the stream that was played last.
    		mShortPlayer.stop(streamID);    		
    	}

    	/**
    	 * After this every method of the player throws NullPointerException on the null pool, and
    	 * the activity's lifecycle methods catch it.
    	 */
    	public void release() {        
    		// Cleanup        
    		this.mShortPlayer.release();        
    		this.mShortPlayer = null;    
    		   
    	} 
    }
    
    
}
