package weather;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/*
 * WeatherMIDlet is main controller class of weather forecast application. 
 * Any screen MIDlet shows on display is requested to this controller class via
 * NavigationController class ..
 */ 
public class WeatherMIDlet extends MIDlet {
    
    public final NavigationController stateManager;
    private static LocaleInfo settings = new LocaleInfo();

    private SplashScreen mainScreen;

    private boolean paused = false;
    boolean firstDisplay = true;
    
    public WeatherMIDlet() {
        super();
        
        stateManager = new NavigationController(this);
    }

    protected final void startApp() {

        // On resume the screen last recorded in NavigationController.screen is shown again instead
        // of running the startup sequence.
        if (paused) { 
            
            paused = false;
            stateManager.showScreen(NavigationController.screen);
            
        } else {
            // Screen 11 is the first screen requested, so showScreen hands it to the splash screen
            // instead of setting it directly.
            stateManager.showScreen(11);           

            // Startup work runs on its own thread so startApp returns to the platform before store
            // lookups and forecast loading finish.
            Thread thread = new Thread() {
                public final void run() {   
                    String cityName = ""; 
                    if (WeatherStore.getHomeCity() == null) { 
                        // Every branch disables auto advance before requesting its screen, so the
                        // splash screen does not move on by itself to its own target.
                        WeatherMIDlet.getMainScreen(
                            WeatherMIDlet.this).disableAutoAdvance();
                        
                        stateManager.showScreen(20);                      
                    } else { 
                        cityName = WeatherStore.getHomeCity().getName(); 
                        // The home city becomes the selected location before loading, so the
                        // screens shown next refer to it.
                        NavigationController.selectedLocation = WeatherStore.getHomeCity();

                        
                        boolean forecastLoaded = WeatherUtil.loadForecasts(WeatherStore.getHomeCity());
                        
                        if (forecastLoaded != true) { 
                            WeatherMIDlet.getMainScreen(
                                WeatherMIDlet.this).disableAutoAdvance();
                            
                            stateManager.showScreen(12);
                        } else {  
                            // With forecasts loaded, a cached detailed forecast for the home city
                            // goes to screen 13; otherwise the stored startup screen is used.
                            if (WeatherUtil.isDetailedCached(WeatherStore.getHomeCity().getId())) { 

                                WeatherMIDlet.getMainScreen(WeatherMIDlet.this)
                                    .disableAutoAdvance();
                                stateManager.showScreen(13);

                            } else { 
                                WeatherMIDlet.getMainScreen(
                                    WeatherMIDlet.this).disableAutoAdvance();
                                stateManager.showScreen(WeatherStore.getStartup());                                 
                            }             
                        }
                    }  
                }
            };
            thread.start();
        }        
    }
        
    /*
     * The first screen requested is handed to the splash screen, which shows
     * it later; every following screen is set on the display directly.
     */
    protected final void showScreen(Displayable d) {
        Display display = Display.getDisplay(WeatherMIDlet.this);
        
        // firstDisplay is cleared before the splash screen is built, so only the very first
        // request goes to the splash screen.
        if (firstDisplay == true) { 
            
            firstDisplay = false;
            mainScreen = new SplashScreen(display, d);
        } else {

            display.setCurrent(d);
        }       
    }

    /**
     * Marks the midlet as paused so that startApp restores the current screen.
     */
    protected final void pauseApp() {
        
        paused = true;
    }
    
    /**
     * This method is called to finalize the midlet.
     */
    protected final void destroyApp(boolean b) {
    }   

    /*
     * @return settings global applications settings object
     */
    public static LocaleInfo getSettings() {
        return settings;
    }
        
    /*
     * @param midlet WeatherMIDlet reference for gets splash screen from midlet
     * @return refeference to SplshScreen
     */
     static SplashScreen getMainScreen(WeatherMIDlet midlet) { 
        // Returns null until the first showScreen call has built the splash screen.
        return midlet.mainScreen;
    }
}
