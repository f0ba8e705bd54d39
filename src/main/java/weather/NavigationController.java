/*
 * Builds the weather app's screens and moves between them in response to commands. showScreen(id)
 * maps an integer screen id to a new ForecastCanvas, Form, List or Alert, remembers the screen to
 * return to, and hands the result to the midlet for display. commandAction reads the static screen
 * field together with the command that fired, then either picks the next id or runs a store,
 * delete or fetch action. Static state (screen, selectedLocation, climateMonth) is shared with the
 * canvas and with background threads. Every network or store load first shows the loading screen
 * 11, and the thread or fetch then shows the next screen.
 */
package weather;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;

/**
 * Main MIDlet navigator
 */
public final class NavigationController implements CommandListener {

    /**
     * Owner of the display: every built screen is passed to midlet.showScreen, Display colors are
     * looked up through it, and Yes on the exit prompt calls its notifyDestroyed.
     */
    public final WeatherMIDlet midlet;

    /**
     * Each command is built once in the constructor and reused on every screen, so commandAction
     * can compare them by identity; commands of type EXIT or BACK are routed by type before any
     * identity test.
     */
    private final Command backCommand;
    private final Command detailsCommand;
    private final Command exitCommand;
    private final Command okCommand;
    private final Command settingsCommand;
    private final Command plus12hCommand;
    private final Command todayCommand;
    private final Command oneDayCommand;
    private final Command threeDayCommand;
    private final Command trendCommand;
    private final Command climateCommand;
    private final Command locationsCommand;
    private final Command marineCommand;
    private final Command aboutCommand;
    private final Command satelliteCommand;
    private final Command yesCommand;
    private final Command noCommand;
    private final Command helpCommand;
    private final Command deleteCommand;
    private final Command deleteAllCommand;
    private final Command selectCommand;
    private final Command nextCommand;
    private final Command searchCommand;
    /**
     * Screen id that Back, No and the default OK branch return to; showScreen updates it on most
     * transitions, and the search screen forces it to 1.
     */
    private int previousScreen;
    /**
     * The most recently built List, used for the location list (6), the details options (7) or
     * search results (9); selection handlers read the selected row from it, so it must be the list
     * last shown.
     */
    private List locationList;
    /**
     * The most recently built Form (settings, search or satellite); rebuilt by the screen that
     * needs it.
     */
    private Form form;
    /**
     * Search text entered on screen 8; read on OK from screen 8 or 24 and on Yes from the internet
     * prompt 24.
     */
    private TextField searchField;
    /**
     * The settings choice groups are rebuilt each time screen 5 is shown and read back on its OK,
     * so their row order must match the mapping used there.
     */
    private ChoiceGroup startupChoice;
    private ChoiceGroup unitChoice;
    private ChoiceGroup windChoice;
    private ChoiceGroup updateChoice;
    /**
     * Passed to each new canvas as its filter.
     */
    private String pendingText;
    /**
     * Search results listed on screen 9; row i of that list is locations[i], which selectLocation
     * relies on.
     */
    public Location[] locations;
    /**
     * Static, so the localized labels are loaded when the class initializes, before the
     * constructor builds the command labels from them.
     */
    public static LocaleInfo strings = WeatherMIDlet.getSettings();
    /**
     * Date shown on the day screen 2; cleared to null whenever a forecast is reloaded or a stored
     * location is loaded.
     */
    private Date date;
    private int lastValue;
    private int dayOfWeek;
    /**
     * Id of the screen last requested; static so the loading spinner thread can poll it, and it
     * decides how commandAction routes Back, OK, Yes and No.
     */
    public static int screen;
    /**
     * Set by returnToMain just before screen 1 is shown.
     */
    boolean returnToMain = false;
    /**
     * Reset to 0 on every screen other than 1 and 2, so it keeps its value only while moving
     * between the today view and the day screen.
     */
    int detailIndex = 0;
    /**
     * While true, the next search OK shows the internet prompt 24 and clears the flag, so only the
     * first search in a run of the app asks.
     */
    private static boolean internetAsked = true;
    /**
     * A new canvas is built on every showScreen call, so commands added to it belong to that one
     * screen only.
     */
    ForecastCanvas canvas;
    /**
     * Set by the satellite thread just before it shows screen 22, which displays it.
     */
    private Image satelliteImage = null;
    /**
     * Text for the error screen 19; set just before each showScreen(19).
     */
    public String message;
    /**
     * Location whose forecast is being loaded or fetched; when the configured startup screen is
     * shown it is passed to WeatherStore.addCity.
     */
    public static Location selectedLocation;
    /**
     * Chooses between deleting every location and deleting the selected row when Yes is pressed on
     * screen 23.
     */
    private boolean deleteAllPending = false;
    /**
     * Climate page from 1 to 12 for screen 14; reset to 1 when leaving the climate screen by Back
     * or OK, so the next visit starts at page 1.
     */
    static int climateMonth = 1;

    /**
     * Builds all commands from localized labels. The command type decides routing in commandAction
     * (BACK, EXIT and CANCEL), and the priority orders the soft-key menu, so BACK and OK (priority
     * 0) come before the screen actions (1) and Help (2).
     */
    NavigationController(WeatherMIDlet midlet) {
        this.midlet = midlet;

        backCommand = new Command(strings.getString("back"), Command.BACK, 0);
        detailsCommand = new Command(strings.getString("details"), Command.SCREEN, 0);
        okCommand = new Command(strings.getString("ok"), Command.SCREEN, 0);
        settingsCommand = new Command(strings.getString("settings"), Command.SCREEN, 1);
        plus12hCommand = new Command(strings.getString("plus12h"), Command.SCREEN, 1);
        todayCommand = new Command(strings.getString("today"), Command.SCREEN, 1);
        oneDayCommand = new Command(strings.getString("1-day"), Command.SCREEN, 1);
        threeDayCommand = new Command(strings.getString("3-day"), Command.SCREEN, 1);
        trendCommand = new Command(strings.getString("trend"), Command.SCREEN, 1);
        climateCommand = new Command(strings.getString("climate"), Command.SCREEN, 1);
        locationsCommand = new Command(strings.getString("locations"), Command.SCREEN, 1);
        marineCommand = new Command(strings.getString("marine"), Command.SCREEN, 1);
        aboutCommand = new Command(strings.getString("about"), Command.SCREEN, 1);
        satelliteCommand = new Command(strings.getString("satellite_map"), Command.SCREEN, 1);
        yesCommand = new Command(strings.getString("yes"), Command.SCREEN, 0);
        noCommand = new Command(strings.getString("no"), Command.CANCEL, 1);
        exitCommand = new Command(strings.getString("exit"), Command.EXIT, 0);
        helpCommand = new Command(strings.getString("help"), Command.SCREEN, 2);
        deleteCommand = new Command(strings.getString("delete"), Command.SCREEN, 1);
        deleteAllCommand = new Command(strings.getString("delete_all"), Command.SCREEN, 1);
        selectCommand = new Command(strings.getString("select"), Command.SCREEN, 1);
        nextCommand = new Command(strings.getString("next"), Command.SCREEN, 0);
        searchCommand = new Command(strings.getString("search"), Command.SCREEN, 1);
    }

    /**
     * Must be called before showScreen(2), which formats this date into its title; the Today
     * command calls it with the local time.
     */
    public void setDate(Date in) {
        date = in;
    }

    /**
     * Stored and copied into each canvas built by showScreen.
     */
    public void setDayOfWeek(int in) {
        dayOfWeek = in;
    }

    public int getLastValue() {
        return lastValue;
    }

    /**
     * Builds a new canvas on each call, styled with the device's foreground, background, highlight
     * and selection colors, and then picks the displayable for the id. Canvas screens show the
     * canvas itself, while others build a Form, List or Alert and leave the canvas unused. Any
     * exception is printed and not passed to the caller. Showing a screen over a prompt does not
     * overwrite previousScreen, so after a prompt, Back still returns to the screen before it.
     */
    public void showScreen(int id) {
        int foregroundColor;
        int backgroundColor;
        int highlightColor;
        int selectionColor;
        try {
            // prompt screens are not remembered as the screen to go back to, nor a screen shown
            // again over itself, nor the today view that hands over to screen 18
            switch (screen) {
                case 12:
                case 13:
                case 24:
                    break;
                default:
                    if (id != screen && !(screen == 1 && id == 18)) {
                        previousScreen = screen;
                    }
                    break;
            }
            // Updated before anything is displayed. A screen change ends the spinner loop of
            // screen 11, and recursive calls made in a case can see that the screen has changed.
            screen = id;
            Display display = Display.getDisplay(midlet);
            foregroundColor = display.getColor(Display.COLOR_FOREGROUND);
            backgroundColor = display.getColor(Display.COLOR_BACKGROUND);
            highlightColor = display.getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND);
            selectionColor = display.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND);
            canvas = new ForecastCanvas();
            canvas.setFullScreenMode(false);
            canvas.setNavigator(this);
            canvas.setTextColor(foregroundColor);
            canvas.setHighlightColor(highlightColor);
            canvas.setBackgroundColor(backgroundColor);
            canvas.setSelectionColor(selectionColor);
            canvas.setMode(id);
            canvas.setStrings(strings);
            canvas.setDayOfWeek(dayOfWeek);
            // Only the day screen 2 uses this calendar.
            Calendar calendar = Calendar.getInstance();
            canvas.setDate(date);
            canvas.setFilter(pendingText);
            canvas.setCommandListener(this);

            // Showing the configured startup screen (1, 3 or 4) is the point where the selected
            // location is kept in the store.
            if (id == WeatherStore.getStartup()) {
                WeatherStore.addCity(selectedLocation);
            }

            if (id != 1 && id != 2) {
                detailIndex = 0;
            }
            switch (id) {
                // Today view. When it is also the startup screen, Exit takes the place of Back
                // because there is no earlier screen to go back to.
                case 1:
                    if (WeatherStore.getHomeCity() == null) {
                        showScreen(6);
                    }

                    canvas.setTitle(WeatherStore.getHomeCity().getCityName());
                    // The recursive showScreen(6) above changes screen to 6, 8 or another id. This
                    // check then stops the today canvas from replacing the list or search screen
                    // it just showed.
                    if (screen == 1) {
                        if (WeatherStore.getStartup() == 1) {
                            canvas.addCommand(this.exitCommand);
                        } else {
                            canvas.addCommand(this.backCommand);
                        }
                        canvas.addCommand(this.detailsCommand);
                        canvas.addCommand(this.plus12hCommand);
                        canvas.addCommand(this.threeDayCommand);
                        canvas.addCommand(this.trendCommand);
                        canvas.addCommand(this.todayCommand);
                        canvas.addCommand(this.climateCommand);
                        canvas.addCommand(this.locationsCommand);
                        canvas.addCommand(this.marineCommand);
                        canvas.addCommand(this.satelliteCommand);
                        canvas.addCommand(this.aboutCommand);
                        canvas.addCommand(this.helpCommand);
                        canvas.addCommand(this.settingsCommand);
                        canvas.addCommand(this.exitCommand);
                        midlet.showScreen(canvas);
                    }
                    break;
                case 2:
                    // Calendar.MONTH is zero-based. It gets one added and is zero-padded, so
                    // March gives "03". With DAY_OF_WEEK and DAY_OF_MONTH this gives a title like
                    // "<day>  5.03". Needs date to be non-null.
                    // reloadForecast and loadSelectedLocation set it to null, so setDate must run
                    // first.
                    calendar.setTime(date);

                    String month = "" + (calendar.get(Calendar.MONTH) + 1);
                    if (month.length() == 1) {
                        month = "0" + month;
                    }

                    String day = strings.getString(strings.getDayName(calendar.get(Calendar.DAY_OF_WEEK)));
                    canvas.setTitle(day + "  " + calendar.get(Calendar.DAY_OF_MONTH) + "." + month);
                    canvas.addCommand(backCommand);
                    canvas.setCommandListener(this);
                    midlet.showScreen(canvas);
                    break;
                // Three-day view, with the same Exit-or-Back rule, using startup value 3.
                case 3:
                    canvas.setTitle(WeatherStore.getHomeCity().getCityName());
                    if (WeatherStore.getStartup() == 3) {
                        canvas.addCommand(this.exitCommand);
                    } else {
                        canvas.addCommand(this.backCommand);
                    }
                    canvas.addCommand(this.trendCommand);
                    canvas.addCommand(this.todayCommand);
                    canvas.addCommand(this.climateCommand);
                    canvas.addCommand(this.locationsCommand);
                    canvas.addCommand(this.marineCommand);
                    canvas.addCommand(this.satelliteCommand);
                    canvas.addCommand(this.settingsCommand);
                    canvas.addCommand(this.aboutCommand);
                    canvas.addCommand(this.helpCommand);
                    canvas.addCommand(this.exitCommand);
                    canvas.setCommandListener(this);
                    midlet.showScreen(canvas);
                    break;
                // Trend view, with the same Exit-or-Back rule, using startup value 4.
                case 4:
                    canvas.setTitle(WeatherStore.getHomeCity().getCityName());
                    if (WeatherStore.getStartup() == 4) {
                        canvas.addCommand(this.exitCommand);
                    } else {
                        canvas.addCommand(this.backCommand);
                    }
                    canvas.addCommand(this.threeDayCommand);
                    canvas.addCommand(this.todayCommand);
                    canvas.addCommand(this.climateCommand);
                    canvas.addCommand(this.locationsCommand);
                    canvas.addCommand(this.marineCommand);
                    canvas.addCommand(this.satelliteCommand);
                    canvas.addCommand(this.settingsCommand);
                    canvas.addCommand(this.aboutCommand);
                    canvas.addCommand(this.helpCommand);
                    canvas.addCommand(this.exitCommand);
                    canvas.setCommandListener(this);
                    midlet.showScreen(canvas);
                    break;
                // Settings form. Stored startup values 1, 3 and 4 map to rows 0, 1 and 2, and OK
                // maps them back; for example, a stored 3 selects the second row, the 3-day view.
                case 5:
                    startupChoice = new ChoiceGroup(strings.getString("startup"), Choice.EXCLUSIVE, new String[]{strings.getString("today"), strings.getString("3-day"), strings.getString("trend")}, null);
                    if (WeatherStore.getStartup() == 1) {
                        startupChoice.setSelectedIndex(0, true);
                    } else if (WeatherStore.getStartup() == 3) {
                        startupChoice.setSelectedIndex(1, true);
                    } else if (WeatherStore.getStartup() == 4) {
                        startupChoice.setSelectedIndex(2, true);
                    }
                    unitChoice = new ChoiceGroup(strings.getString("unit_system"), Choice.EXCLUSIVE, new String[]{strings.getString("metric"), strings.getString("imperial")}, null);
                    if (WeatherStore.getMetric()) {
                        unitChoice.setSelectedIndex(0, true);
                    } else {
                        unitChoice.setSelectedIndex(1, true);
                    }
                    // The wind row index is the stored wind measure itself, so the label order
                    // here must match the stored codes 0 to 3.
                    windChoice = new ChoiceGroup(strings.getString("wind_measure"), Choice.EXCLUSIVE, new String[]{strings.getString("kilometers_per_hour"), strings.getString("beaufort"), strings.getString("meters_per_second"), strings.getString("miles_per_hour")}, null);
                    windChoice.setSelectedIndex(WeatherStore.getWindMeasure(), true);
                    updateChoice = new ChoiceGroup(strings.getString("update"), Choice.EXCLUSIVE, new String[]{strings.getString("always_ask"), strings.getString("automatically")}, null);
                    if (WeatherStore.getAlwaysAsk()) {
                        updateChoice.setSelectedIndex(0, true);
                    } else {
                        updateChoice.setSelectedIndex(1, true);
                    }
                    form = new Form(strings.getString("settings"));
                    form.append(startupChoice);
                    form.append(unitChoice);
                    form.append(windChoice);
                    form.append(this.updateChoice);
                    form.addCommand(this.okCommand);
                    form.addCommand(this.backCommand);
                    form.setCommandListener(this);
                    midlet.showScreen(form);
                    break;
                // Location list. With no stored cities it goes straight to the search screen. Rows
                // follow getCities order, and loadSelectedLocation finds the city again by the
                // row's name.
                case 6:
                    try {
                        Location[] cities = WeatherStore.getCities();
                        if (cities.length == 0) {
                            showScreen(8);
                        } else {
                            String[] locationNames = new String[cities.length];
                            for (int i = 0; i < cities.length; i++) {
                                locationNames[i] = cities[i].getCityName();
                            }

                            locationList = new List(strings.getString("choose_location"), Choice.IMPLICIT, locationNames, null);
                            locationList.addCommand(this.backCommand);
                            locationList.addCommand(selectCommand);
                            locationList.addCommand(searchCommand);
                            locationList.addCommand(this.deleteCommand);
                            locationList.addCommand(this.deleteAllCommand);
                            locationList.addCommand(this.aboutCommand);
                            locationList.addCommand(this.helpCommand);
                            locationList.addCommand(this.exitCommand);
                            locationList.setCommandListener(this);

                            midlet.showScreen(locationList);
                        }
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                // Details options list with 1-day, 3-day and 7-day rows; it replaces locationList.
                case 7:
                    String[] detailsOptions = new String[]{strings.getString("1-day"), strings.getString("3-day"), strings.getString("7-day")};
                    locationList = new List(strings.getString("details"), List.IMPLICIT, detailsOptions, null);
                    locationList.addCommand(this.backCommand);
                    locationList.setCommandListener(this);
                    form.setCommandListener(this);
                    midlet.showScreen(locationList);
                    break;
                // Search form. previousScreen is forced to 1, so Back from here always goes to the
                // today view, whatever came before; the field takes up to 30 characters of any
                // kind, and the spacer pushes it down the form.
                case 8:
                    previousScreen = 1;
                    form = new Form(strings.getString("search"));
                    searchField = new TextField(strings.getString("search"), "", 30, TextField.ANY);
                    form.append(new Spacer(40, 40));
                    form.append(searchField);

                    form.addCommand(this.okCommand);
                    form.addCommand(this.backCommand);
                    form.setCommandListener(this);

                    midlet.showScreen(form);
                    break;
                // Search results. An empty result shows the error screen, and Back or OK there
                // lead to the location list 6. Rows use getName, while other screens use
                // getCityName.
                case 9:
                    if (locations.length == 0) {
                        message = strings.getString("no_city_names");
                        showScreen(19);
                    } else {
                        String[] buffer = new String[locations.length];
                        for (int i = 0; i < locations.length; i++) {
                            buffer[i] = locations[i].getName();
                        }
                        locationList = new List(strings.getString("locations"), List.IMPLICIT, buffer, null);
                        locationList.addCommand(okCommand);
                        locationList.addCommand(backCommand);
                        locationList.setCommandListener(this);
                        midlet.showScreen(locationList);
                    }
                    break;
                // Full-screen loading view, titled with the selected location's name when there is
                // one.
                case 11: {
                    final LoadingCanvas loading = new LoadingCanvas();
                    loading.setBorderColor(foregroundColor);
                    loading.setBackgroundColor(backgroundColor);
                    loading.setStrings(strings);
                    loading.setFullScreenMode(true);
                    if (selectedLocation != null) {
                        loading.setTitle(selectedLocation.getName());
                    }
                    midlet.showScreen(loading);

                    // The spinner thread repaints its own LoadingCanvas every 100 ms through 4
                    // frames, and ends once another screen has been shown.
                    Thread thread = new Thread() {

                        public void run() {
                            // The check runs only after a full cycle of 4 frames, so the thread
                            // can keep going up to about 400 ms after another screen has been
                            // shown.
                            while (screen == 11) {
                                for (int i = 0; i < 4; i++) {
                                    loading.setFrame(i);
                                    loading.repaint();
                                    try {
                                        Thread.sleep(100);
                                    } catch (Exception x) {
                                    }
                                }
                            }
                        }
                    };
                    thread.start();
                    break;
                }
                // No-data prompt. With automatic updates it reloads at once without asking;
                // otherwise Yes reloads (the default Yes branch) and No returns to the location
                // list.
                case 12:
                    if (WeatherStore.getAlwaysAsk() == false) {
                        reloadForecast();
                    } else {
                        canvas.setTitle(selectedLocation.getCityName());
                        canvas.setMessage(strings.getString("no_data_phrase"));
                        canvas.addCommand(yesCommand);
                        canvas.addCommand(noCommand);
                        canvas.setCommandListener(this);
                        midlet.showScreen(canvas);
                    }
                    break;
                // Prompt shown when a detailed forecast is already cached. With automatic updates
                // it reloads at once; otherwise Yes reloads and No goes to the startup screen.
                case 13:
                    if (WeatherStore.getAlwaysAsk() == false) {
                        reloadForecast();
                    } else {
                        canvas.setTitle(strings.getString("locations"));
                        canvas.setMessage(strings.getString("new_data_phrase1") + " " + selectedLocation.getCityName() + ", " + strings.getString("new_data_phrase2"));
                        canvas.addCommand(yesCommand);
                        canvas.addCommand(noCommand);
                        canvas.setCommandListener(this);
                        midlet.showScreen(canvas);
                    }
                    break;
                // Climate view. The canvas reads climateMonth, and Next advances it through
                // nextPage.
                case 14:
                    canvas.setTitle(WeatherStore.getHomeCity().getCityName());
                    canvas.addCommand(backCommand);
                    canvas.addCommand(nextCommand);
                    canvas.setCommandListener(this);
                    midlet.showScreen(canvas);
                    break;
                // Marine view, with Back as its only command.
                case 15:
                    form = new Form(WeatherStore.getHomeCity().getCityName());
                    canvas.setTitle(WeatherStore.getHomeCity().getCityName());
                    canvas.addCommand(backCommand);
                    canvas.setCommandListener(this);
                    midlet.showScreen(canvas);
                    break;
                // About alert. An Alert.FOREVER timeout keeps it up until Back is pressed.
                case 16:
                    Alert alert = new Alert(strings.getString("about"));
                    String about = "Northwind Mobile and Skyline Data\nWeatherForecast version LG3";
                    alert.setString(about);
                    alert.setTimeout(Alert.FOREVER);
                    alert.addCommand(backCommand);
                    alert.setCommandListener(this);
                    midlet.showScreen(alert);
                    break;
                // Exit confirmation: Yes ends the midlet, and No returns to previousScreen.
                case 17:
                    canvas.setTitle(strings.getString("exit"));
                    canvas.setMessage(strings.getString("confirm_exit_phrase"));
                    canvas.addCommand(yesCommand);
                    canvas.addCommand(noCommand);
                    canvas.setCommandListener(this);
                    midlet.showScreen(canvas);
                    break;
                // Today-style view with Back always present and no +12h command; showScreen does
                // not record screen 1 as previous when moving from 1 to here.
                case 18:
                    canvas.setTitle(WeatherStore.getHomeCity().getCityName());
                    canvas.addCommand(this.backCommand);
                    canvas.addCommand(this.detailsCommand);
                    canvas.addCommand(this.threeDayCommand);
                    canvas.addCommand(this.todayCommand);
                    canvas.addCommand(this.climateCommand);
                    canvas.addCommand(this.locationsCommand);
                    canvas.addCommand(this.marineCommand);
                    canvas.addCommand(this.satelliteCommand);
                    canvas.addCommand(this.settingsCommand);
                    canvas.addCommand(this.aboutCommand);
                    canvas.addCommand(this.helpCommand);
                    canvas.addCommand(this.exitCommand);
                    canvas.setCommandListener(this);
                    midlet.showScreen(canvas);
                    break;
                // Error screen showing message. Its OK goes to the startup screen when the error
                // came from climate or marine, and to the location list otherwise.
                case 19:
                    canvas.setTitle("Error");
                    canvas.setMessage(message);
                    canvas.addCommand(okCommand);
                    canvas.setCommandListener(this);
                    midlet.showScreen(canvas);
                    break;
                // Help prompt offered at startup: Yes opens the search screen, and No ends the
                // midlet.
                case 20:
                    alert = new Alert(strings.getString("startup"));
                    alert.setString(strings.getString("help_phrase"));
                    alert.setTimeout(Alert.FOREVER);
                    alert.addCommand(yesCommand);
                    alert.addCommand(noCommand);
                    alert.setCommandListener(this);
                    midlet.showScreen(alert);
                    break;

                case 21:
                    alert = new Alert(strings.getString("help"));
                    alert.setString(strings.getString("help_phrase"));
                    alert.setTimeout(Alert.FOREVER);
                    alert.addCommand(backCommand);
                    alert.setCommandListener(this);
                    midlet.showScreen(alert);
                    break;

                // Satellite view showing the image fetched by the satellite thread, centred below
                // a spacer.
                case 22:
                    form = new Form(WeatherStore.getHomeCity().getCityName());
                    form.append(new Spacer(30, 30));
                    form.append(new ImageItem("", satelliteImage, ImageItem.LAYOUT_CENTER, ""));
                    form.addCommand(backCommand);
                    form.setCommandListener(this);
                    midlet.showScreen(form);
                    break;

                case 23:
                    // deleteAllPending picks the title. Delete all sets it and Delete clears it.
                    if (deleteAllPending) {
                        alert = new Alert(strings.getString("delete_all"));
                    } else {
                        alert = new Alert(strings.getString("delete"));
                    }
                    alert.setString(strings.getString("confirm"));
                    alert.setTimeout(Alert.FOREVER);
                    alert.addCommand(yesCommand);
                    alert.addCommand(noCommand);
                    alert.setCommandListener(this);
                    midlet.showScreen(alert);
                    break;
                // Prompt asked before the first network search; Yes starts the search with the
                // text already in searchField.
                case 24: {
                    alert = new Alert(strings.getString("confirm_internet"));
                    alert.setString(strings.getString("confirm_internet"));
                    alert.setTimeout(Alert.FOREVER);
                    alert.addCommand(yesCommand);
                    alert.addCommand(noCommand);
                    alert.setCommandListener(this);
                    midlet.showScreen(alert);
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Routes every command from every screen. EXIT-type commands open the exit prompt and
     * BACK-type commands go by the current screen, before any identity test; Yes, No and OK then
     * use the static screen field to decide what they answer.
     */
    public void commandAction(Command c, Displayable s) {
        if (c.getCommandType() == Command.EXIT) {
            showScreen(17);
        } else if (c.getCommandType() == Command.BACK) {
            // Back from the location list, climate or satellite screen goes to the startup screen,
            // and the first two reset the climate page. Back from search results or the error
            // screen goes to the location list.
            switch (screen) {
                case 6:
                case 14:
                    climateMonth = 1;
                    // falls through
                case 22:
                    showScreen(WeatherStore.getStartup());
                    break;
                case 9:
                case 19:
                    showScreen(6);
                    break;
                default:
                    showScreen(previousScreen);
                    break;
            }
        } else if (c == plus12hCommand) {
            returnToMain();
        } else if (c == detailsCommand) {
            // Details only responds on the two today-style views (1 and 18).
            switch (screen) {
                case 1:
                case 18:
                    showScreen(2);
                    break;
            }
        } else if (c == okCommand) {
            switch (screen) {
                case 9:
                    selectLocation();
                    break;
                // Saves the settings by reversing the mapping used to build the form, then shows
                // the startup screen just chosen; for example, row 2 stores startup 4 and shows
                // the trend view.
                case 5:
                    if (startupChoice.getSelectedIndex() == 0) {
                        WeatherStore.setStartup(1);
                    } else if (startupChoice.getSelectedIndex() == 1) {
                        WeatherStore.setStartup(3);
                    } else if (startupChoice.getSelectedIndex() == 2) {
                        WeatherStore.setStartup(4);
                    }
                    WeatherStore.setMetric(unitChoice.getSelectedIndex() == 0);
                    WeatherStore.setAlwaysAsk(updateChoice.getSelectedIndex() == 0);
                    WeatherStore.setWindMeasure(windChoice.getSelectedIndex());
                    showScreen(WeatherStore.getStartup());
                    break;
                case 14:
                    climateMonth = 1;
                    showScreen(WeatherStore.getStartup());
                    break;
                case 19:
                    if (previousScreen == 15) {
                        showScreen(WeatherStore.getStartup());
                    } else if (previousScreen == 14) {
                        showScreen(WeatherStore.getStartup());
                    } else {
                        showScreen(6);
                    }
                    break;
                case 22:
                    showScreen(
                            WeatherStore.getStartup());
                    break;
                // The first search goes through the internet prompt 24. Later searches show the
                // loading screen first and then start fetchAsync, passing this controller along.
                case 24:
                case 8:
                    // Empty text never reaches the network: it shows the no-city-names error
                    // instead.
                    String loc = searchField.getString();
                    if (loc.equals("") || loc == null) {
                        message = strings.getString("no_city_names");
                        showScreen(19);
                        break;
                    }
                    if (internetAsked) {
                        internetAsked = false;
                        showScreen(24);
                    } else {
                        showScreen(11);
                        WeatherUtil.fetchAsync(loc, this);
                    }
                    break;
                default:
                    showScreen(previousScreen);
                    break;
            }
        } else if (c == settingsCommand) {
            showScreen(5);
        } else if (c == oneDayCommand) {
            showScreen(1);
        } else if (c == threeDayCommand) {
            showScreen(3);
        } else if (c == trendCommand) {
            showScreen(4);
        } else if (c == locationsCommand) {
            showScreen(6);
        } else if (c == yesCommand) {
            switch (screen) {
                case 23:
                    if (deleteAllPending) {
                        deleteAllLocations();
                        deleteAllPending = false;
                    } else {
                        // The delete prompt is an Alert over the location list, so locationList
                        // still holds the list from screen 6 and its selected row names the city
                        // to delete.
                        deleteLocation(locationList.getString(locationList.getSelectedIndex()));
                    }
                    break;
                case 17:
                    midlet.notifyDestroyed();
                    break;
                case 24: {
                    String query = searchField.getString();
                    showScreen(11);
                    WeatherUtil.fetchAsync(query, this);
                    break;
                }
                case 20: {
                    showScreen(8);
                    break;
                }
                default:
                    reloadForecast();
                    break;
            }
        } else if (c == noCommand) {
            switch (screen) {
                case 12:
                    showScreen(6);
                    break;
                case 13:
                    showScreen(WeatherStore.getStartup());
                    break;
                case 20:
                    midlet.notifyDestroyed();
                    break;
                default:
                    showScreen(previousScreen);
                    break;
            }
        } else if (c == climateCommand) {
            showScreen(14);
        } else if (c == marineCommand) {
            showScreen(15);
        } else if (c == aboutCommand) {
            showScreen(16);
        } else if (c == satelliteCommand) {
            // The image is fetched off the UI thread. The path is built from the server name
            // looked up in the client ServerConfig and the home city's region, which is used
            // twice. On failure, the no-forecast error is shown.
            Thread thread = new Thread() {

                public void run() {
                    ServerConfig config = new ServerConfig("client");
                    String url = "http://" + config.lookup("server") + "/images/cw/satellite/" + WeatherStore.getHomeCity().getRegion() + "/mobile/" + WeatherStore.getHomeCity().getRegion() + ".png";
                    try {
                        satelliteImage = Image.createImage(WeatherHttp.fetchImage(url));
                        showScreen(22);
                    } catch (Exception x) {
                        x.printStackTrace();
                        message = strings.getString("no_forecast");
                        showScreen(19);
                    }
                }
            };

            // The loading screen is shown before the thread starts, so the thread's later
            // showScreen(22) or showScreen(19) replaces it and ends the spinner.
            showScreen(11);
            thread.start();
        } else if (c == exitCommand) {
            midlet.notifyDestroyed();
        } else if (c == helpCommand) {
            showScreen(21);
        } else if (c == todayCommand) {
            // Resets the date to the local time so that the day screen reached from the today view
            // has a date to format.
            setDate(WeatherUtil.getLocalTime());
            showScreen(1);
        } else if (c == deleteCommand) {
            // Each delete command sets the flag before the shared prompt 23 is shown, which
            // decides the prompt's title and what Yes does.
            deleteAllPending = false;
            showScreen(23);
        } else if (c == deleteAllCommand) {
            deleteAllPending = true;
            showScreen(23);
        } else if (c == nextCommand) {
            nextPage();
        } else if (c == selectCommand) {
            switch (screen) {
                case 6:
                    loadSelectedLocation();
                    break;
                default:
                    // On screens other than the location list, Select is forwarded to the current
                    // canvas as a key press.
                    canvas.keyPressed(8);
            }
        } else if (c == searchCommand) {
            showScreen(8);
        } else {
            // implicit selection in a list
            switch (screen) {
                case 6:
                    loadSelectedLocation();
                    break;
                case 9:
                    selectLocation();
                    break;
            }
        }
    }

    /**
     * Sets the returnToMain flag and shows the today view.
     */
    public void returnToMain() {
        returnToMain = true;
        showScreen(1);
    }

    /**
     * Clears the date, keeps the selected location in the store, shows the loading screen, then
     * starts the fetch-and-cache for its id. selectedLocation must not be null here.
     */
    public void reloadForecast() {
        date = null;
        WeatherStore.addCity(selectedLocation);
        showScreen(11);
        WeatherUtil.fetchAndCacheAsync(selectedLocation.getId(), this);
    }

    /**
     * Moves through the climate pages 1 to 12, then back to 1. For example, 11 → 12, then 12 → 0 →
     * 1. The page number is climateMonth, which the canvas reads.
     */
    public void nextPage() {
        if (climateMonth == 12) {
            climateMonth = 0;
        }
        climateMonth++;
        showScreen(14);
    }

    /**
     * Takes the selected row of the search results list (screen 9) as an index into locations.
     * When loadForecasts returns false it shows the no-data prompt 12; otherwise it shows the
     * startup screen.
     */
    private void selectLocation() {
        int selected = locationList.getSelectedIndex();
        selectedLocation = locations[selected];
        if (!WeatherUtil.loadForecasts(selectedLocation)) {
            showScreen(12);
        } else {
            showScreen(WeatherStore.getStartup());
        }
    }

    /**
     * The row's name is read on the UI thread and captured as final before the loading screen is
     * shown; the thread then looks the city up by that name. If loadForecasts returns false,
     * prompt 12 is shown; if it returns true and a detailed forecast is cached, prompt 13 is
     * shown; otherwise the city is stored and the startup screen is shown.
     */
    private void loadSelectedLocation() {
        int index = locationList.getSelectedIndex();
        final String locationName = locationList.getString(index);

        Thread thread = new Thread() {

            public void run() {
                date = null;
                selectedLocation = WeatherStore.findCity(locationName);
                String id = selectedLocation.getId();
                if (!WeatherUtil.loadForecasts(selectedLocation)) {
                    showScreen(12);
                } else if (WeatherUtil.isDetailedCached(id)) {
                    showScreen(13);
                } else {
                    WeatherStore.addCity(selectedLocation);
                    showScreen(WeatherStore.getStartup());
                }
            }
        };

        showScreen(11);
        thread.start();
    }

    /**
     * The city list is read before removal, so its length tells whether this was the last city.
     * Length 1 resets the index and deletes the WeatherData record store on the UI thread;
     * otherwise only this id's cache is cleared on a background thread. Either way, the location
     * list is shown again.
     */
    private void deleteLocation(String name) {
        Location location = WeatherStore.findCity(name);
        Location[] preCacheCities = WeatherStore.getCities();
        final String id = location.getId();
        WeatherStore.removeCity(location);
        // The home city that removeCity leaves becomes the selected one, with its forecast loaded.
        selectedLocation = WeatherStore.getHomeCity();
        if (selectedLocation != null) {
            WeatherUtil.loadForecasts(selectedLocation);
        }
        if (preCacheCities.length == 1) {
            WeatherStore.saveIndex(new Hashtable());
            WeatherStore.deleteRecordStore("WeatherData");
        } else {
            Thread thread = new Thread() {

                public void run() {
                    WeatherUtil.clearCache(id);
                }
            };
            thread.start();
        }
        showScreen(6);
    }

    /**
     * Removes each stored city, then clears the selection. Deleting the record store and resetting
     * the index run on a background thread, and the location list is shown at once; when the store
     * reports no cities, that list screen opens search instead.
     */
    private void deleteAllLocations() {
        Location[] locations = WeatherStore.getCities();
        for (int i = 0; i < locations.length; i++) {
            WeatherStore.removeCity(locations[i]);
        }
        selectedLocation = null;
        Thread thread = new Thread() {

            public void run() {
                WeatherStore.deleteRecordStore("WeatherData");
                WeatherStore.saveIndex(new Hashtable());
            }
        };
        thread.start();
        showScreen(6);
    }
}
