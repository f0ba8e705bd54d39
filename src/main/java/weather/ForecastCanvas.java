/*
 * Draws one of several weather screens on a MIDP canvas, chosen by the mode number, and turns key
 * presses into selection moves, scrolling or navigation calls. Callers set the colors, mode,
 * locale strings and navigator through the setters; paint then reads the home city from
 * WeatherStore, fetches forecast groups by type from ForecastCache and draws text and icons. Modes
 * 1 and 14 draw into an off-screen image taller than the view, which keyPressed scrolls in
 * 20-pixel steps by setting scrollPending, so the next paint only redraws that image at a new
 * offset. Canvas and NavigationController share state both ways: paint writes detailIndex,
 * returnToMain, message and the date into the navigator, and FIRE hands the chosen day and date
 * back to it.
 */
package weather;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ForecastCanvas extends Canvas { 
  /**
   * Vertical step taken after a row that holds an icon, and the height of the selection box in
   * mode 4.
   */
  private static int ROW_HEIGHT = 24;
  /**
   * Horizontal position of text placed beside an icon: modes 1 and 4 add COLUMN_X + 1 to the
   * icon's x, and mode 3 sets the text column to COLUMN_X.
   */
  private static int COLUMN_X = 24;
  
  /**
   * Maps an icon name to its loaded Image. loadIcon fills it, and nothing in this class removes
   * entries.
   */
  private Hashtable imageCache = new Hashtable();
  
  private NavigationController navigator;
  
  /**
   * Selects the layout paint draws and how keyPressed reacts. Paint has its own layouts for 1, 2,
   * 3, 4, 14, 15 and 18; every other value draws the message text.
   */
  private int mode;
  private int backgroundColor;
  private int textColor;
  private int selectionColor;
  private int highlightColor;
  
  /**
   * Highlighted row in mode 3 (0 to 2) and mode 4 (0 to 5); on FIRE it is also the key into
   * dateIndex.
   */
  private int selectedIndex;
  /**
   * Compared with MarineForecast.getDayOfWeek in mode 15, but only while filter is non-null.
   */
  private int dayOfWeek;
  /**
   * Only tested for null: with null, mode 15 shows the first marine entry whatever its day.
   */
  private String filter;
  /**
   * Day to show. When null, paint fills it from the first detailed-forecast item or from local
   * time, and mode 1 overwrites it with each non-night entry it draws.
   */
  private Date date;
  /**
   * Rebuilt on every full paint; modes 3 and 4 map the row number as a string ("0", "1", ...) to
   * that row's Date for the FIRE key.
   */
  private Hashtable dateIndex;
  
  private int viewWidth;
  /**
   * After the constructor this is the screen height minus 30, the visible limit used for overflow
   * and for the scrollbar.
   */
  private int viewHeight;
  /**
   * Screen height plus 50, the height of the off-screen buffer.
   */
  private int bufferHeight;
  
  private LocaleInfo strings;

  /**
   * Text drawn, wrapped to the view width, by the default branch of paint.
   */
  private String message;
  
  /**
   * Filtered mode 1 entries. Because the list is built only while this field is null, every later
   * mode 1 paint reuses the first list.
   */
  private Vector entries = null;

  /**
   * Off-screen page for modes 1 and 14, redrawn onto the screen at (offsetX, offsetY).
   */
  private Image buffer = null;
  private int offsetX = 0;
  /**
   * Vertical draw offset of the buffer: 0, -20 or -40 for scrollStep 0, 1 or 2.
   */
  private int offsetY = 0;
  /**
   * True when the last buffered page ended below viewHeight; scrolling and the scrollbar are used
   * only then.
   */
  private boolean overflowed = false;
  /**
   * Set by keyPressed so the next paint only redraws the existing buffer at the new offset and
   * rebuilds nothing.
   */
  private boolean scrollPending = false;
  /**
   * Scroll position from 0 (top) to 2 (bottom); it also picks which third of the scrollbar is
   * filled.
   */
  private int scrollStep = 0;

  /**
   * Reads the canvas size once; for example, a 176x208 canvas gives a 176x258 buffer and a
   * viewHeight of 178.
   */
  public ForecastCanvas() {
    viewWidth = super.getWidth();
    viewHeight = super.getHeight();
    
    // The two 20-pixel scroll steps move the buffer by at most 40 pixels, which stays within these
    // 50 extra rows.
    bufferHeight = viewHeight + 50;
    // Reduced only after bufferHeight is computed, so the buffer size comes from the full canvas
    // height.
    viewHeight -= 30;

    buffer = Image.createImage(viewWidth, bufferHeight);
  }
  
  public final void setMode(int mode) {
    this.mode = mode;
  }
  
  public final void setTextColor(int color) {
    textColor = color;
  }

  public final void setHighlightColor(int color) {
    highlightColor = color;
  }
  
  public final void setBackgroundColor(int color) {
    backgroundColor = color;
  }
  
  public final void setSelectionColor(int color) {
    selectionColor = color;
  }

  public final void setNavigator(NavigationController navigator) {
    this.navigator = navigator;
  }
  
  public final void setDayOfWeek(int dayOfWeek) {
    this.dayOfWeek = dayOfWeek;
  }
  
  public final void setFilter(String filter) {
    this.filter = filter;
  }
  
  public final void setDate(Date date) {
    this.date = date;
  }
  
  public final void setStrings(LocaleInfo strings) {
    this.strings = strings;
  }
  
  public final void setMessage(String message) {
    this.message = message;
  }
  
  /**
   * Clears the screen, then either does a scroll-only repaint or rebuilds the whole page for the
   * current mode. Content modes 1 and 14 go to the buffer, and all other modes draw straight to
   * the screen.
   */
  public final void paint(Graphics graphics) {
    // Keeps the real screen Graphics so the end of the method can tell whether drawing went to the
    // buffer.
    Graphics screen = graphics;
    
    graphics.setColor(backgroundColor);
    graphics.fillRect(0, 0, viewWidth, getHeight());
    
    graphics.setColor(textColor);

    // Scroll-only path: the page rendered earlier is drawn at the offset keyPressed just changed,
    // with no cache lookups. Clearing the flag makes the next ordinary repaint rebuild the page.
    if (scrollPending) {
      if (overflowed) {
        graphics = buffer.getGraphics();
        
        screen.drawImage(buffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);

        graphics = screen;
        graphics.setColor(backgroundColor);
        // Clears a strip at the right edge and draws the scrollbar track line over the shifted
        // page.
        graphics.fillRect(viewWidth - 3, 0, viewWidth - 3, viewHeight);
        graphics.setColor(textColor);
        graphics.drawLine(viewWidth - 2, 0, viewWidth - 2, viewHeight);

        // The filled thumb covers one third of viewHeight at the position given by scrollStep;
        // with viewHeight 178 it starts at y 0, 59 or 118.
        switch (scrollStep) {
          case 0:
            graphics.drawRect(viewWidth - 3, 0, viewWidth - 3, viewHeight / 3);
            graphics.fillRect(viewWidth - 3, 0, viewWidth - 3, viewHeight / 3);
            
            break;
          case 1:              
            graphics.drawRect(viewWidth - 3, viewHeight / 3, viewWidth - 3, viewHeight / 3);
            graphics.fillRect(viewWidth - 3, viewHeight / 3, viewWidth - 3, viewHeight / 3);
  
            break;
          case 2:
            graphics.drawRect(viewWidth - 3, (viewHeight / 3 * 2), viewWidth - 3, viewHeight);
            graphics.fillRect(viewWidth - 3, (viewHeight / 3 * 2), viewWidth - 3, viewHeight);
  
            break;
        }
      }
      
      scrollPending = false;
      
      return;
    } 
    
    //scrollable modes draw into the off-screen buffer
    if (mode == 1 || mode == 14) {
      // Clears the whole buffer height, so text left over from a longer earlier page does not show
      // below the new one.
      graphics = buffer.getGraphics();
      
      graphics.setColor(backgroundColor);
      graphics.fillRect(0, 0, viewWidth, bufferHeight);
      
      graphics.setColor(textColor);
    }
    
    Font defaultFont = Font.getDefaultFont();
    // Bold variant with the same face and size as the default font, used for labels and headers.
    Font boldFont = Font.getFont(defaultFont.getFace(), Font.STYLE_BOLD, defaultFont.getSize());
    
    graphics.setFont(defaultFont);
    
    // Running y position of the next line; for buffered modes its final value decides whether the
    // page overflows.
    int row = 0;
    int col = 0;

    // Rebuilt on each full paint, so FIRE only ever sees the dates of the page drawn last.
    dateIndex = new Hashtable();
    Calendar cal = Calendar.getInstance();
    
    int index = 0;
    int count = 0;
    
    DayForecast day;
    ForecastDay day2;

    // Stays null when no home city is stored, and is passed to getEntry in either case.
    ForecastFetcher location = null;
    if (WeatherStore.getHomeCity() != null) {
      String locId = WeatherStore.getHomeCity().getId();
      location = new ForecastFetcher(locId);
    }
    
    ForecastCache cache;
    ForecastGroup entries;

    // With no date set, the first detailed-forecast item supplies it. Any exception, such as an
    // empty group, falls back to WeatherUtil.getLocalTime(). The result is stored in the field, so
    // later paints keep it.
    if (date == null) {
      try {
        cache = ForecastCache.forType("detailed_forecast");          
  
        entries = cache.getEntry(location);
        
        day = (DayForecast) entries.getItem(0);
        date = day.getDate();
      } catch (Exception e) {
        date = WeatherUtil.getLocalTime();
      }
    }
    
    cal.setTime(date);
    
    // Calendar numbers days 1 (Sunday) to 7 (Saturday); modes 1 and 2 compare item days against
    // this value.
    int weekday = cal.get(Calendar.DAY_OF_WEEK);
    
    switch (mode) {
      // Mode 1 draws up to two part-of-day entries for the chosen weekday into the buffer, with a
      // bold date header above the first one.
      case 1:
        cache = ForecastCache.forType("detailed_forecast");          

        entries = cache.getEntry(location);
        
        // An empty group sends the navigator to screen 19 with the no_forecast text instead of
        // drawing.
        if (entries.getCount() == 0) {
          navigator.message = strings.getString("no_forecast");
          navigator.showScreen(19);
          
          break;          
        }

        // The list drops index 0 if its segment is "A" or "N", and the last index if its segment
        // is "M" or "E". For example, segments A,N,M,A,E,N,M,E keep N,M,A,E,N,M.
        if (this.entries == null) {
          this.entries = new Vector();
          
          for (index = 0; index < entries.getCount(); index++) {
            day = (DayForecast) entries.getItem(index);
            
            String partOfDay = day.getSegment();
            
            if (index == 0 && (partOfDay.equals("A") || partOfDay.equals("N"))) {
              continue;
            }
            
            if (index == entries.getCount() - 1 && (partOfDay.equals("M") || partOfDay.equals("E"))) {
              continue;
            }
            
            this.entries.addElement(day);
          }
        }
        
        // Counts how many entries still come from navigator.detailIndex rather than from the
        // weekday search.
        int skipped = 0;
        
        for (index = 0; index < this.entries.size(); index++) {
          // A page holds at most two entries.
          if (count == 2) {
            break;
          }
          
          // returnToMain is set by mode 2 after detailIndex was mapped to 0 or 4. It is consumed
          // here once, by the canvas the navigator built last (not by the one a closing menu
          // repaints), and the page moves ahead by two entries if at least two remain past
          // detailIndex.
          if (navigator.returnToMain && navigator.canvas == this) {
            navigator.returnToMain = false;
            
            // Example with 6 entries and detailIndex 0: 4 > 0, so detailIndex becomes 2 and two
            // entries are drawn from it. If the test fails, the flag is still cleared and the
            // normal weekday search runs in the same pass.
            if (this.entries.size() - 2 > navigator.detailIndex) {
              navigator.detailIndex = navigator.detailIndex + 2;
              skipped = 2;
              
              continue;
            }
          }

          // Weekday path: each matching entry is drawn and sets detailIndex to its index minus
          // one. A match at index 3 leaves detailIndex 2.
          if (skipped == 0) {
            day = (DayForecast) this.entries.elementAt(index);
            
            //skip entries until the selected day of week is reached
            if (day.getDayOfWeek() != weekday) {
              continue;
            }
            
            navigator.detailIndex = index - 1;
          } else {
            skipped--;
            
            day = (DayForecast) this.entries.elementAt(navigator.detailIndex);
            navigator.detailIndex++;
            
            if (navigator.detailIndex == this.entries.size()) {
              // Running off the end of the list leaves -2, which mode 2 turns into 4.
              navigator.detailIndex = -2;
            } else if (skipped == 0) {
              navigator.detailIndex = navigator.detailIndex - 2;
            }
          }
          
          // Entries with segment "N" do not move this canvas's date or the navigator's, so the
          // shown day stays on the day segment.
          if (!"N".equals(day.getSegment())) {
            date = day.getDate();
            navigator.setDate(date);
          }
          
          // Keeps the calendar on the shown date for the header; for an "N" entry it still holds
          // the previous date.
          cal.setTime(date);
                     
          // The header goes only above the first entry: the weekday in bold, then the day of month
          // and the month abbreviation looked up in strings.
          if (count == 0) {
            graphics.setFont(boldFont);
            graphics.drawString(day.getWeekday(), 0, row, Graphics.TOP | Graphics.LEFT);
            col = 0;
            col += boldFont.stringWidth(day.getWeekday()) + 2;
            graphics.drawString(cal.get(Calendar.DAY_OF_MONTH) + " " + strings.getString(strings.getMonthAbbrev(cal.get(Calendar.MONTH))), col, row, Graphics.TOP | Graphics.LEFT);

            graphics.setFont(defaultFont);
            
            row += defaultFont.getHeight();
          }
          
          col = 0;
          // Icon at the left edge, with the bold segment label COLUMN_X + 1 pixels to its right on
          // the same row.
          graphics.drawImage(loadIcon(day.getIconName()), col, row, Graphics.TOP | Graphics.LEFT);
          
          col += COLUMN_X + 1;
          graphics.setFont(boldFont);
          graphics.drawString(day.getDaySegment() + ":", col, row, Graphics.TOP | Graphics.LEFT);
          
          graphics.setFont(defaultFont);
          
          row += ROW_HEIGHT;
          
          String temperature;
          String unit;
          // When metric, the stored value is shown as °C after rounding; otherwise it goes through
          // WeatherUtil.toFahrenheit and is shown as °F.
          if (WeatherStore.getMetric()) {
            unit = "C";
            temperature = WeatherUtil.roundToInt(day.getTemperature());
          } else {
            unit = "F";
            temperature = WeatherUtil.roundToInt("" + WeatherUtil.toFahrenheit(Double.parseDouble(day.getTemperature())));
          }
          
          String conditions = temperature + " " + "\u00b0" + unit + " " + day.getDescription();
          
          // The wrapper returns successive end offsets within conditions until -1, and each slice
          // is drawn on its own line.
          TextWrapper wrapper = new TextWrapper(defaultFont, conditions, viewWidth);
          
          int lineStart = 0;
          int lineEnd = wrapper.nextLine();
          int split = 0;
          
          while (lineEnd != -1) {
            graphics.drawString(conditions.substring(lineStart, lineEnd), 0, row, Graphics.TOP | Graphics.LEFT);
            
            row += defaultFont.getHeight();
        
            lineStart = lineEnd;
            lineEnd = wrapper.nextLine();
            
            split++;
          }
          
          // If the wrapper gave -1 at once, the whole text is drawn on the current row and row is
          // not advanced.
          if (split == 0) {
            graphics.drawString(conditions, 0, row, Graphics.TOP | Graphics.LEFT);
          }
          
          count++;
        }
        
        // No entry matched the weekday, so the navigator is sent to screen 18.
        if (count == 0) {
          navigator.showScreen(18);
        }

        break;
      // Mode 2 shows precipitation chance, wind, humidity, and sun and moon times for the chosen
      // weekday, drawn straight to the screen.
      case 2:
        cache = ForecastCache.forType("detailed_forecast");          

        entries = cache.getEntry(location);
        
        if (entries.getCount() == 0) {
          navigator.message = strings.getString("no_forecast");
          navigator.showScreen(19);
          
          break;          
        }

        // Maps the detailIndex values mode 1 leaves behind: 2 becomes 0 and -2 becomes 4.
        // returnToMain is set so the next mode 1 paint pages forward from there.
        if (navigator.detailIndex == 2 || navigator.detailIndex == -2) {
          if (navigator.detailIndex == 2) {
            navigator.detailIndex = 0;
          } else if (navigator.detailIndex == -2) {
            navigator.detailIndex = 4;
          }
            
          navigator.returnToMain = true;
        }
        
        String precip_prob = null;
        String wind_dir = null;
        String humidity = null;
        String beaufort = null;
        double wind_speed_double = 0;

        // The first detailed entry for the weekday supplies the values, and count = 1 records that
        // one was found.
        for (index = 0; index < entries.getCount(); index++) {
          day = (DayForecast) entries.getItem(index);

          if (day.getDayOfWeek() != weekday) {
            continue;
          }

          wind_dir = day.getWindLong();
          precip_prob = day.getPrecipProbability();
          humidity = day.getHumidity();
          wind_speed_double = Double.parseDouble(day.getWindSpeed());
          beaufort = day.getBeaufort();
          
          count = 1;
          
          break;
        }
        
        // With no detailed match, the expanded forecast is searched instead. If that fails too,
        // the values stay null and the speed stays 0.
        if (count == 0) {
          cache = ForecastCache.forType("expanded_forecast");        

          entries = cache.getEntry(location);
          
          for (index = 0; index < entries.getCount(); index++) {
            day2 = (ForecastDay) entries.getItem(index);

            if (day2.getDayOfWeek() == weekday) {
              wind_dir = day2.getWindShort();
              precip_prob = day2.getPrecipProbability();
              humidity = day2.getHumidity();
              beaufort = day2.getBeaufort();
              
              wind_speed_double = Double.parseDouble(day2.getWindSpeed());

              break;
            }
          }
        }
            
        String wind = "";
      
        // The stored speed is treated as km/h and converted for measures 2 and 3. Beaufort shows
        // the label and scale value instead, and any other measure leaves wind empty.
        if (WeatherStore.getWindMeasure() == 0) { //km/h
          wind = WeatherUtil.roundToInt("" + wind_speed_double);
        } else if (WeatherStore.getWindMeasure() == 1) { //beaufort
          wind = strings.getString("beaufort") + " " + beaufort;
        } else if (WeatherStore.getWindMeasure() == 2) { //mps
          wind = WeatherUtil.roundToInt("" + WeatherUtil.kmhToMs(wind_speed_double));
        } else if (WeatherStore.getWindMeasure() == 3) { //mph
          wind = WeatherUtil.roundToInt("" + WeatherUtil.kmToMiles(wind_speed_double));
        }
      
        // Sun and moon times always come from the first astronomy record, whatever the weekday.
        ForecastCache astronomyCache = ForecastCache.forType("astronomy_forecast");
        
        ForecastGroup records = astronomyCache.getEntry(location);

        if (records.getCount() == 0) {
          navigator.message = strings.getString("no_forecast");
          navigator.showScreen(19);
          
          break;          
        }   

        AstronomyForecast forecast = (AstronomyForecast) records.getItem(0);

        graphics.setFont(boldFont); 
        graphics.drawString(strings.getString("precip_prob"), 0, row, Graphics.TOP | Graphics.LEFT);
      
        graphics.setFont(defaultFont); 
        row += defaultFont.getHeight();
        graphics.drawString("  " + precip_prob + " %", 0, row, Graphics.TOP | Graphics.LEFT);
        
        row += defaultFont.getHeight();
      
        graphics.setFont(boldFont); 
        graphics.drawString(strings.getString("wind_speed"), 0, row, Graphics.TOP | Graphics.LEFT);
        
        graphics.setFont(defaultFont); 
        row += defaultFont.getHeight();
      
        // Adds the unit name for the chosen measure. Beaufort gets none, because its label is
        // already part of wind.
        String speed = "";
        
        if (WeatherStore.getWindMeasure() == 0) { //km/h
          speed = wind + " " + strings.getString("kilometers_per_hour");
        } else if (WeatherStore.getWindMeasure() == 1) { //beaufort
          speed = wind;
        } else if (WeatherStore.getWindMeasure() == 2) { //mps
          speed = wind + " " + strings.getString("meters_per_second");
        } else if (WeatherStore.getWindMeasure() == 3) { //mph
          speed = wind + " " + strings.getString("miles_per_hour");
        }
      
        graphics.drawString(" " + speed + " " + wind_dir, 0, row, Graphics.TOP | Graphics.LEFT);
        
        row += defaultFont.getHeight();

        graphics.setFont(boldFont); 
        graphics.drawString(strings.getString("humidity"), 0, row, Graphics.TOP | Graphics.LEFT);
        
        graphics.setFont(defaultFont); 
        row += defaultFont.getHeight();
        graphics.drawString(" " + humidity + " %", 0, row, Graphics.TOP | Graphics.LEFT);
        
        row += defaultFont.getHeight();

        // Sunrise sits at x 20. The icon is at one third of the width plus 10, raised 5 pixels,
        // and sunset is 30 pixels to its right; with viewWidth 176 the icon is at 68 and sunset at
        // 98.
        graphics.drawString(WeatherUtil.to24Hour(forecast.getSunrise()), 20, row, Graphics.TOP | Graphics.LEFT);

        col = viewWidth / 3 + 10;
        row -= 5;
        graphics.drawImage(loadIcon("sunny"), col, row, Graphics.TOP | Graphics.LEFT);
        row += 5;
        col += 30;
        
        graphics.drawString(WeatherUtil.to24Hour(forecast.getSunset()), col, row, Graphics.TOP | Graphics.LEFT);

        row += ROW_HEIGHT;

        // The moon row repeats the sun layout one ROW_HEIGHT lower, using the record's own icon.
        graphics.drawString(WeatherUtil.to24Hour(forecast.getMoonrise()), 20, row, Graphics.TOP | Graphics.LEFT);

        col = viewWidth / 3 + 10;
        row -= 5;
        graphics.drawImage(loadIcon(forecast.getIconName()), col, row, Graphics.TOP | Graphics.LEFT);
        row += 5;
        col += 30;
        
        graphics.drawString(WeatherUtil.to24Hour(forecast.getMoonset()), col, row, Graphics.TOP | Graphics.LEFT);
        
        break;
      // Mode 3 lists up to three expanded-forecast days, each with its high and low, and boxes the
      // row at selectedIndex.
      case 3:
        cache = ForecastCache.forType("expanded_forecast");          

        entries = cache.getEntry(location);
        
        if (entries.getCount() == 0) {
          navigator.message = strings.getString("no_forecast");
          navigator.showScreen(19);
          
          break;          
        }   
        
        for (index = 0; index < entries.getCount(); index++) {
          if (count == 3) {
           break; 
          }
                  
          ForecastDay forecast3 = (ForecastDay) entries.getItem(index);
                  
          // The selected row gets a black outline two font lines tall, a selectionColor fill and
          // highlightColor text; other rows use textColor.
          if (selectedIndex == count) {
            graphics.setColor(0);
            graphics.drawRect(0, row - 1, viewWidth - 1, defaultFont.getHeight() * 2);
            graphics.setColor(selectionColor);
            graphics.fillRect(1, row, viewWidth - 2, defaultFont.getHeight() * 2 - 1);
            graphics.setColor(highlightColor);
          } else {
            graphics.setColor(textColor);
          }
          
          // Stored before count is incremented, so the key equals the row number that
          // selectedIndex uses.
          dateIndex.put(count + "", forecast3.getDate());
          
          count++;
          
          graphics.drawImage(loadIcon(forecast3.getIconName()), 0, row, Graphics.TOP | Graphics.LEFT);
          
          col = COLUMN_X;
          graphics.setFont(boldFont); 
          graphics.drawString(forecast3.getWeekday(), col, row, Graphics.TOP | Graphics.LEFT);
          col += defaultFont.stringWidth(forecast3.getWeekday() + " ");

          cal.setTime(forecast3.getDate());
          // Day and month as numbers, with 1 added because Calendar months start at 0; 5 March
          // shows as "5.3".
          graphics.drawString(cal.get(Calendar.DAY_OF_MONTH) + "." + (cal.get(Calendar.MONTH) + 1), col, row, Graphics.TOP | Graphics.LEFT);
      
          graphics.setFont(defaultFont);
          col = COLUMN_X;
          row += defaultFont.getHeight();

          String temperature;
          String unit;
          if (WeatherStore.getMetric()) {
            temperature = WeatherUtil.roundToInt(forecast3.getHighTemp());

            unit = "C";
          } else {
            temperature = WeatherUtil.roundToInt("" + WeatherUtil.toFahrenheit(Double.parseDouble(forecast3.getHighTemp())));

            unit = "F";
          }
                               
          // High and low are drawn as one line, for example "20 °C / 12 °C".
          temperature = temperature + " " + "\u00b0" + unit + " / ";
          
          graphics.drawString(temperature, col, row, Graphics.TOP | Graphics.LEFT);
          col += defaultFont.stringWidth(temperature);
          
          if (WeatherStore.getMetric()) {
            temperature = WeatherUtil.roundToInt(forecast3.getLowTemp());

            unit = "C";
          } else {
            temperature = WeatherUtil.roundToInt("" + WeatherUtil.toFahrenheit(Double.parseDouble(forecast3.getLowTemp())));

            unit = "F";
          }
                               
          temperature = temperature + " " + "\u00b0" + unit;
          
          graphics.drawString(temperature, col, row, Graphics.TOP | Graphics.LEFT);
  
          // Leaves a 2-pixel gap between rows.
          row += defaultFont.getHeight() + 2;
        }
        
        break;
      // Mode 4 lists up to six expanded-forecast days, one ROW_HEIGHT row each, with only the high
      // temperature.
      case 4:
        cache = ForecastCache.forType("expanded_forecast");          

        entries = cache.getEntry(location);
        
        if (entries.getCount() == 0) {
          navigator.message = strings.getString("no_forecast");
          navigator.showScreen(19);
          
          break;          
        }   
        
        for (index = 0; index < entries.getCount(); index++) {
          if (count == 6) {
            break; 
          }
           
          ForecastDay forecast4 = (ForecastDay) entries.getItem(index);
        
          // Each row's date is stored so FIRE can pass it to the navigator.
          dateIndex.put(count + "", forecast4.getDate());
          
          if (selectedIndex == count) {
            graphics.setColor(0);
            graphics.drawRect(0, row, viewWidth - 1, ROW_HEIGHT);
            graphics.setColor(selectionColor);
            graphics.fillRect(1, row + 1, viewWidth - 2, ROW_HEIGHT - 1);
            graphics.setColor(highlightColor);
          } else {
            graphics.setColor(textColor);
          }
          
          count++;
          
          // Text sits 5 pixels lower than the icon; the matching subtractions leave a net advance
          // of exactly ROW_HEIGHT per row.
          row += 5;
          
          graphics.setFont(boldFont); 
          graphics.drawString(forecast4.getWeekday(), 0, row, Graphics.TOP | Graphics.LEFT);
          col = 0;
          // The icon column is the width of "Wednesday" in the default font, so icons line up
          // whatever weekday text is drawn.
          col += defaultFont.stringWidth("Wednesday");
          
          graphics.setFont(defaultFont); 

          row -= 5;
          
          graphics.drawImage(loadIcon(forecast4.getIconName()), col, row, Graphics.TOP | Graphics.LEFT);
          col += COLUMN_X + 1;

          row += 5;

          String temperature;
          String unit;
          if (WeatherStore.getMetric()) {
            temperature = WeatherUtil.roundToInt(forecast4.getHighTemp());

            unit = "C";
          } else {
            temperature = WeatherUtil.roundToInt("" + WeatherUtil.toFahrenheit(Double.parseDouble(forecast4.getHighTemp())));

            unit = "F";
          }
                            
          graphics.drawString(temperature + " " + "\u00b0" + unit, col, row, Graphics.TOP | Graphics.LEFT);
          
          row -= 5;
          row += ROW_HEIGHT;
        }
        
        break;            
      // Mode 14 draws the climate figures for one month into the scrollable buffer.
      case 14:
        cache = ForecastCache.forType("historical_climate");        
 
        entries = cache.getEntry(location);
            
        if (entries.getCount() == 0) {
          navigator.message = strings.getString("no_forecast");
          navigator.showScreen(19);
          
          break;          
        }   

        // Only the record whose month number equals NavigationController.climateMonth is drawn.
        // climateMonth is taken as 1-based, because the label lookup uses monthValue - 1.
        for (index = 0; index < entries.getCount(); index++) {
          ClimateRecord forecast5 = (ClimateRecord) entries.getItem(index);
          
          int monthValue = NavigationController.climateMonth;
          
          int monthNum = Integer.parseInt(forecast5.getMonth());
          
          if (monthNum != monthValue) {
            continue;
          }
          
          graphics.setFont(boldFont); 
          graphics.drawString(strings.getString("month"), 0, row, Graphics.TOP | Graphics.LEFT);

          graphics.setFont(defaultFont); 
          // The month name goes at one third of the width, beside its bold label.
          graphics.drawString(strings.getString(strings.getMonthName(monthValue - 1)), 0 + (viewWidth / 3), row, Graphics.TOP | Graphics.LEFT);

          graphics.setFont(boldFont); 
          // Labels and values sit at fixed multiples of the font height below row, and row is
          // advanced by seven lines after them.
          graphics.drawString(strings.getString("record_high"), 0, row + defaultFont.getHeight(), Graphics.TOP | Graphics.LEFT);
          
          graphics.setFont(defaultFont); 
          
          String temperature;
          String unit;
          if (WeatherStore.getMetric()) {
            temperature = WeatherUtil.roundToInt(forecast5.getRecordHighTemperature());

            unit = "C";
          } else {
            temperature = WeatherUtil.roundToInt("" + WeatherUtil.toFahrenheit(Double.parseDouble(forecast5.getRecordHighTemperature())));

            unit = "F";
          }
                              
          graphics.drawString("  " + temperature + " " + "\u00b0" + unit, 0, row + (defaultFont.getHeight() * 2), Graphics.TOP | Graphics.LEFT);

          graphics.setFont(boldFont); 
          graphics.drawString(strings.getString("record_low"), 0, row + (defaultFont.getHeight() * 3), Graphics.TOP | Graphics.LEFT);
          
          graphics.setFont(defaultFont); 
          
          if (WeatherStore.getMetric()) {
            temperature = WeatherUtil.roundToInt(forecast5.getRecordLowTemperature());

            unit = "C";
          } else {
            temperature = WeatherUtil.roundToInt("" + WeatherUtil.toFahrenheit(Double.parseDouble(forecast5.getRecordLowTemperature())));

            unit = "F";
          }
                              
          graphics.drawString("  " + temperature + " " + "\u00b0" + unit, 0, row + (defaultFont.getHeight() * 4), Graphics.TOP | Graphics.LEFT);

          graphics.setFont(boldFont); 
          graphics.drawString(strings.getString("avg_temp"), 0, row + (defaultFont.getHeight() * 5), Graphics.TOP | Graphics.LEFT);
          
          graphics.setFont(defaultFont); 
          
          if (WeatherStore.getMetric()) {
            temperature = WeatherUtil.roundToInt(forecast5.getMeanTemperature());

            unit = "C";
          } else {
            temperature = WeatherUtil.roundToInt("" + WeatherUtil.toFahrenheit(Double.parseDouble(forecast5.getMeanTemperature())));

            unit = "F";
          }
                              
          graphics.drawString("  " + temperature + " " + "\u00b0" + unit, 0, row + (defaultFont.getHeight() * 6), Graphics.TOP | Graphics.LEFT);
          
          row += defaultFont.getHeight() * 7;
            
          // A value of "*" skips that line.
          if (!forecast5.getNumPrecipDays().equals("*")) {
            graphics.setFont(boldFont); 
            graphics.drawString(strings.getString("rainy_days"), 0, row, Graphics.TOP | Graphics.LEFT);

            graphics.setFont(defaultFont); 
            graphics.drawString("  " + forecast5.getNumPrecipDays(), 0 + (viewWidth / 2), row, Graphics.TOP | Graphics.LEFT);

            row += defaultFont.getHeight();
          }

          if (!forecast5.getAvgPrecipitation().equals("*")) {
            graphics.setFont(boldFont); 
            graphics.drawString(strings.getString("avg_rainfall"), 0, row, Graphics.TOP | Graphics.LEFT);

            graphics.setFont(defaultFont); 
            row += defaultFont.getHeight();
            String precip = forecast5.getAvgPrecipitation();
            
            if (WeatherStore.getMetric()) {
              // Metric shows the stored value with cm; for example, 5.08 cm becomes 5.08 / 2.54 =
              // 2.0 before rounding in the imperial branch.
              graphics.drawString("  " + precip + " cm", 0, row, Graphics.TOP | Graphics.LEFT);
            } else {
              // The stored centimetres are converted to inches and rounded.
              precip = WeatherUtil.roundToInt("" + (Double.parseDouble(precip) / 2.54));
              graphics.drawString("  " + precip + " in", 0, row, Graphics.TOP | Graphics.LEFT);
            }

            row += defaultFont.getHeight();
          }
        }
            
        break;    
      // Mode 15 shows one marine entry: the first whose day matches dayOfWeek, or the first
      // overall when filter is null.
      case 15:
        cache = ForecastCache.forType("marine_forecast");            

        entries = cache.getEntry(location);
        
        if (entries.getCount() == 0) {
          navigator.message = strings.getString("no_forecast");
          navigator.showScreen(19);
          
          break;          
        }   

        for (index = 0; index < entries.getCount(); index++) {
          if (count == 1) {
            break;
          }
          
          MarineForecast marineForecast = (MarineForecast) entries.getItem(index);

          if (filter == null || dayOfWeek == marineForecast.getDayOfWeek()) {

            // An empty wind text sends the navigator to screen 19 and leaves the loop.
            if ("".equals(marineForecast.getWind())) {
              navigator.message = strings.getString("no_forecast");
              navigator.showScreen(19);
              
              break;          
            }   
            
            count++;
            
            // The wind text is drawn first, without a label.
            graphics.drawString(marineForecast.getWind(), 0, row, Graphics.TOP | Graphics.LEFT);
            
            row += defaultFont.getHeight();
            
            graphics.setFont(boldFont); 
            graphics.drawString(strings.getString("wind_speed"), 0, row, Graphics.TOP | Graphics.LEFT);
            
            graphics.setFont(defaultFont); 

            row += defaultFont.getHeight();
            
            String marineSpeed = "";
            
            // As in mode 2, the stored km/h speed is converted to the chosen wind measure.
            if (WeatherStore.getWindMeasure() == 0) { //km/h
              // The km/h value is shown as stored, while the m/s and mph values are converted and
              // rounded.
              marineSpeed = marineForecast.getWindSpeed() + " " + strings.getString("kilometers_per_hour");
            } else if (WeatherStore.getWindMeasure() == 1) { //beaufort
              marineSpeed = strings.getString("beaufort") + " " + marineForecast.getBeaufort();
            } else if (WeatherStore.getWindMeasure() == 2) { //mps
              marineSpeed = WeatherUtil.roundToInt("" + WeatherUtil.kmhToMs(Double.parseDouble(marineForecast.getWindSpeed()))) + " " + strings.getString("meters_per_second");
            } else if (WeatherStore.getWindMeasure() == 3) { //mph
              marineSpeed = WeatherUtil.roundToInt("" + WeatherUtil.kmToMiles(Double.parseDouble(marineForecast.getWindSpeed()))) + " " + strings.getString("miles_per_hour");
            }
            
            graphics.drawString(" " + marineSpeed, 0, row, Graphics.TOP | Graphics.LEFT);
            
            row += defaultFont.getHeight();
            graphics.setFont(boldFont); 
            graphics.drawString(strings.getString("wave_height"), 0, row, Graphics.TOP | Graphics.LEFT);
            graphics.setFont(defaultFont); 
            row += defaultFont.getHeight();

            String height = marineForecast.getWaveHeight();
            
            if (WeatherStore.getMetric()) {
              // Metric shows the stored wave height with "m".
              height = marineForecast.getWaveHeight() + " m";
            } else {
              // The imperial wave height is converted with WeatherUtil.metersToFeet and then
              // rounded.
              height = WeatherUtil.roundToInt("" + WeatherUtil.metersToFeet(Double.parseDouble(marineForecast.getWaveHeight()))) + " ft";
            }
            
            graphics.drawString(" " + height, 0, row, Graphics.TOP | Graphics.LEFT);

            row += defaultFont.getHeight();
            
            graphics.setFont(boldFont); 
            graphics.drawString(strings.getString("sea_surface_temp"), 0, row, Graphics.TOP | Graphics.LEFT);
            
            graphics.setFont(defaultFont); 
            row += defaultFont.getHeight();
            
            String temperature;
            String unit;
            temperature = marineForecast.getSeaSurfaceTemp();
            // Sea temperature follows the same °C or °F rule as the other modes.
            if (WeatherStore.getMetric()) {
              temperature = WeatherUtil.roundToInt(marineForecast.getSeaSurfaceTemp());

              unit = "C";
            } else {
              temperature = WeatherUtil.roundToInt("" + WeatherUtil.toFahrenheit(Double.parseDouble(marineForecast.getSeaSurfaceTemp())));

              unit = "F";
            }
            
            graphics.drawString(" " + temperature + " " + "\u00b0" + unit, 0, row, Graphics.TOP | Graphics.LEFT);
          }
        }
        
        break;
      // Mode 18 clears returnToMain and shows every expanded-forecast day whose day of month
      // equals that of date.
      case 18:
        navigator.returnToMain = false;
        
        cache = ForecastCache.forType("expanded_forecast");          

        entries = cache.getEntry(location);
        
        if (entries.getCount() == 0) {
          navigator.message = strings.getString("no_forecast");
          navigator.showScreen(19);
          
          break;          
        }   
        
        for (index = 0; index < entries.getCount(); index++) {
          ForecastDay dayForecast = (ForecastDay) entries.getItem(index);
          
          // Only the day of month is compared, not the month or year.
          cal.setTime(date);
          int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
          cal.setTime(dayForecast.getDate());
          
          if (dayOfMonth == cal.get(Calendar.DAY_OF_MONTH)) {
            graphics.setFont(boldFont);
            graphics.drawString(dayForecast.getWeekday(), 0, row, Graphics.TOP | Graphics.LEFT);
            graphics.setFont(defaultFont);
            
            row += defaultFont.getHeight();
            
            // Weekday, then icon, then wrapped high temperature and description, stacked
            // vertically.
            graphics.drawImage(loadIcon(dayForecast.getIconName()), 0, row, Graphics.TOP | Graphics.LEFT);
            
            row += ROW_HEIGHT;
            
            String temperature;
            String unit;
            if (WeatherStore.getMetric()) {
              temperature = WeatherUtil.roundToInt(dayForecast.getHighTemp());

              unit = "C";
            } else {
              temperature = WeatherUtil.roundToInt("" + WeatherUtil.toFahrenheit(Double.parseDouble(dayForecast.getHighTemp())));

              unit = "F";
            }
            
            String dayText = temperature + " " + "\u00b0" + unit + " " + dayForecast.getDescription();
            
            TextWrapper dayWrapper = new TextWrapper(defaultFont, dayText, viewWidth);
            
            int textStart = 0;
            int textEnd = dayWrapper.nextLine();
            int lines = 0;
            
            while (textEnd != -1) {
              graphics.drawString(dayText.substring(textStart, textEnd), 0, row, Graphics.TOP | Graphics.LEFT);
              
              row += defaultFont.getHeight();
              
              textStart = textEnd;
              textEnd = dayWrapper.nextLine();
              
              lines++;
            }
            
            if (lines == 0) {
              graphics.drawString(dayText, 0, row, Graphics.TOP | Graphics.LEFT);
            }
            
            // Leaves a ROW_HEIGHT gap before the next matching day.
            row += ROW_HEIGHT;
          }
        }
        
        break;
      default:
        // Wraps message the same way mode 1 wraps its conditions text.
        TextWrapper wrapper2 = new TextWrapper(defaultFont, message, viewWidth);

        int lineStart = 0;
        int lineEnd = wrapper2.nextLine();
        int split2 = 0;
        
        while (lineEnd != -1) {
          graphics.drawString(message.substring(lineStart, lineEnd), 0, row, Graphics.TOP | Graphics.LEFT);
          
          row += defaultFont.getHeight();
          
          lineStart = lineEnd;
          lineEnd = wrapper2.nextLine();
          
          split2++;
        }
        
        if (split2 == 0) {
          graphics.drawString(message, 0, row, Graphics.TOP | Graphics.LEFT);
        }
        
        break;
    }  
    
    //set up for scrolling content
    if (graphics != screen) {
      // Overflow means the content ended below the visible limit; for example, a final row of 190
      // against a viewHeight of 178.
      if (row > viewHeight) {
        overflowed = true;
      } else {
        // A page that fits clears the flag and the scroll position, so it shows whole with no
        // scrollbar.
        overflowed = false;
        scrollStep = 0;
        offsetY = 0;
      }
      
      // Draws the scrollbar track over the whole buffer height, with the thumb in the top third.
      if (overflowed) {
        graphics = buffer.getGraphics();
  
        graphics.setColor(textColor);
        graphics.drawLine(viewWidth - 2, 0, viewWidth - 2, bufferHeight);
        
        graphics.drawRect(viewWidth - 3, 0, viewWidth - 3, viewHeight / 3);
        graphics.fillRect(viewWidth - 3, 0, viewWidth - 3, viewHeight / 3);
      }
      
      // Uses the current offsetY, so rebuilding a page that still overflows keeps its scroll
      // position.
      screen.drawImage(buffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * UP and DOWN move the selection with wrap-around in modes 3 and 4 and scroll modes 1 and 14;
   * FIRE navigates according to the mode.
   */
  protected final void keyPressed(int keyCode) {
    switch (getGameAction(keyCode)) {
      case Canvas.UP:
        // Any nonzero selection is decremented whatever the mode; at 0 it wraps to the last row in
        // modes 3 and 4.
        if (selectedIndex != 0) {
          selectedIndex--;
        } else if (mode == 3) {
          selectedIndex = 2;
        } else if (mode == 4) {
          selectedIndex = 5;
        }
        
        // Scrolling up returns without repainting when the page fits or is already at the top;
        // otherwise it moves the buffer 20 pixels down.
        if (mode == 1 || mode == 14) {
          if (!overflowed) {
            return;
          }
          
          // At the top or bottom the method returns without repainting. Otherwise scrollPending
          // makes the next paint a scroll-only one.
          if (scrollStep == 0) {
            return;
          }
          
          scrollPending = true;
          
          scrollStep--;
          offsetY = offsetY + 20;
        }
        
        repaint(); 
        
        break;
      case Canvas.DOWN:
        // DOWN wraps 2 to 0 in mode 3 and 5 to 0 in mode 4; other modes leave the selection alone.
        if (mode == 3) {
          if (selectedIndex >= 2) {
            selectedIndex = 0;
          } else {
            selectedIndex++;
          }
        } else if (mode == 4) {
          if (selectedIndex >= 5) {
            selectedIndex = 0;
          } else {
            selectedIndex++;
          }
        }
        
        if (mode == 1 || mode == 14) {
          if (!overflowed) {
            return;
          }
          
          // Step 2 is the bottom, with offsetY at -40.
          if (scrollStep == 2) {
            return;
          }
          
          scrollPending = true;
          
          scrollStep++;
          
          offsetY = offsetY - 20;
        }
        
        repaint();
        break;
      case Canvas.FIRE:
        int selectedDay;
        
        switch (mode) {
          case 1:
            navigator.returnToMain();            
            return;
          case 2:
            navigator.showScreen(1);

            break;
          case 3:
          case 4:
            // Adds the row to navigator.getLastValue() and wraps past 7; for example, 6 plus row 2
            // gives 8, which becomes 1.
            selectedDay = navigator.getLastValue() + selectedIndex;

            if (selectedDay > 7) {
              selectedDay = selectedDay - 7;
            }
            
            navigator.setDayOfWeek(selectedDay);
            
            // Reads the date that the last paint stored for this row.
            Date selectedDate = (Date) dateIndex.get(selectedIndex + "");
            
            navigator.setDate(selectedDate);
            navigator.showScreen(1);
            
            break;
          case 12:
          case 13:
            navigator.reloadForecast();
            return;
          case 14:
            navigator.nextPage();
            return;
          case 15:
            // Modes 15 and 19 return to the startup screen number stored in WeatherStore.
            navigator.showScreen(WeatherStore.getStartup());
            break;
          case 17:
            // Mode 17 ends the MIDlet.
            navigator.midlet.notifyDestroyed();
            return;
          case 18:
            navigator.showScreen(3);
            break;
          case 19:
            navigator.showScreen(WeatherStore.getStartup());
            break;
          case 20:
            navigator.showScreen(8);
            break;
        }

        break;
    }
  }
  
  /**
   * Icons are cached by name after the first load. If loading fails, the stack trace is printed
   * and the no_report icon is returned. The failure is not cached, so it is retried on the next
   * paint.
   */
  private Image loadIcon(String icon) {
    Image returned = null;
    
    // Created on every call, including cache hits. Its lookup maps the icon name to the resource
    // name used in "/name.png".
    ServerConfig config = new ServerConfig("client");
    
    try {
      if (imageCache.containsKey(icon)) {
        returned = (Image) imageCache.get(icon);
      } else {
        returned = Image.createImage("/" + config.lookup(icon) + ".png");
        
        imageCache.put(icon, returned);
      }
    } catch (IOException e) {
      e.printStackTrace();
      // The name check stops the recursion: if "no_report" itself fails to load, null is returned.
      if (!icon.equals("no_report")) returned = loadIcon("no_report");
    }
    
    return returned;
  }
}
