/*
 * Downloads a binary property list from a URL and turns it into athlete data. The constructor
 * fetches the bytes through HttpClient, parses them into a root dictionary kept in rootDict, and
 * then takes one of two paths. If the root has a "player" entry, that player's string values go
 * into the athlete map. Otherwise each dictionary in the "players" array becomes a DataRow
 * appended to dataRows. getTeam and getStats read the stored root dictionary afterwards, so they
 * only see what the constructor parsed, and the public key arrays pair index for index with their
 * resource-id arrays to label the values.
 */
package com.zalralor.models;

import android.content.Context;

import com.actionbarsherlock.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.plist.NSArray;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.NSObject;
import com.zalralor.plist.NSString;
import com.zalralor.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AthleteModel extends AbstractDataRowModel {
  public static final String PLAYER = "player";
  public static final String PLAYERS = "players";

  public static final String NAME = "name";

  public  static final String STATS = "stats";

  //plist keys for athlete information
  public static final String HEADSHOT = "headshot";
  public static final String FIRST_NAME = "first_name";
  public static final String LAST_NAME = "last_name";
  public static final String NUMBER = "number";
  public static final String POSITION = "position";
  public static final String POSITION_ABBR = "position_abbr";
  public static final String HEIGHT = "height";
  public static final String WEIGHT = "weight";
  public static final String AGE = "age";
  public static final String BIRTHDATE = "birthdate";
  public static final String SCHOOL = "school";
  public static final String EXPERIENCE = "";
  public static final String INJURED = "injured";
  public static final String SUSPENDED = "suspended";

  public static final String TEAM = "team";
  //plist keys for team information
  public static final String TEAM_ID = "team_id";
  public static final String ABBR = "abbr";
  public static final String CITY = "city";
  public static final String STANDING = "standing";
  public static final String DIVISION_RANK = "division_rank";
  public static final String CONFERENCE = "conference";
  public static final String ICON = "icon";
  public static final String PRIMARY_COLOR_RGBA = "primary_color_rgba";
  public static final String SECONDARY_COLOR_RGBA = "secondary_color_rgba";

  public static final String PLAYER_ID = "player_id";

  private static final long serialVersionUID = 1L;

  public static final String TAG = AthleteModel.class.getName();

  /**
   * Five keys matched by position with PLAYER_GENERAL_RESIDS, so AGE at index 2 is labelled by
   * R.string.age at index 2; both arrays must change together.
   */
  public static final String[] PLAYER_GENERAL_KEYS = {HEIGHT, WEIGHT, AGE,
    BIRTHDATE, SCHOOL};

  public static final int[] PLAYER_GENERAL_RESIDS = {R.string.height, R.string.weight, R.string.age,
    R.string.birthday, R.string.college};

  public static final String GAMES_PLAYED = "games";
  public static final String GAMES_STARTED = "games_started";
  public static final String POINTS_AVERAGE = "points_average";
  public static final String MINUTES_AVERAGE = "minutes_average";
  public static final String FREE_THROWS_PERC = "free_throws_percentage";
  public static final String MINUTES = "minutes";
  public static final String FIELD_GOAL_PERC = "field_goals_percentage";
  public static final String HIGH_GAME_POINTS = "high_game_points";

  /**
   * Passing this array to getStats returns eight strings in this same order, so result index 2 is
   * the points average and STATS_OFFENSIVE_RESIDS[2] labels it.
   */
  public static final String[] STATS_OFFENSIVE_KEYS = {GAMES_PLAYED, GAMES_STARTED, POINTS_AVERAGE, MINUTES_AVERAGE, FREE_THROWS_PERC,
    MINUTES, FIELD_GOAL_PERC, HIGH_GAME_POINTS};

  public static final int[] STATS_OFFENSIVE_RESIDS = {R.string.games_played, R.string.games_started, R.string.average_points,
    R.string.average_minutes, R.string.free_throws_percentage, R.string.minutes, R.string.field_goals_percentage, R.string.most_points};

  public static final String REBOUNDS_TOTAL = "rebounds_total";
  public static final String REBOUNDS_TOTAL_AVERAGE = "rebounds_total_average";
  public static final String BLOCKED_SHOTS = "blocked_shots";
  public static final String BLOCKED_SHOTS_AVERAGE = "blocked_shots_average";
  public static final String STEALS = "steals";
  public static final String STEALS_AVERAGE = "steals_average";

  /**
   * Totals and averages are interleaved here, and STATS_DEFENSIVE_RESIDS follows the same
   * interleaving (BLOCKED_SHOTS_AVERAGE with average_blocks), so reordering one array requires
   * reordering the other.
   */
  public static final String[] STATS_DEFENSIVE_KEYS = {REBOUNDS_TOTAL, BLOCKED_SHOTS_AVERAGE, STEALS_AVERAGE,
    STEALS, REBOUNDS_TOTAL_AVERAGE, BLOCKED_SHOTS};

  public static final int[] STATS_DEFENSIVE_RESIDS = {R.string.total_rebounds, R.string.average_blocks, R.string.average_steals,
    R.string.total_steals, R.string.average_rebounds, R.string.total_blocks};

  public static final String TURNOVERS_AVERAGE = "turnovers_average";
  public static final String ASSISTS = "assists";
  public static final String ASSISTS_AVERAGE = "assists_average";
  public static final String TURNOVERS = "turnovers";

  public static final String[] STATS_ASSISTS_KEYS = {TURNOVERS_AVERAGE, ASSISTS, ASSISTS_AVERAGE, TURNOVERS};

  public static final int[] STATS_ASSISTS_RESIDS = {R.string.average_turnovers, R.string.total_assists, R.string.average_assists,
    R.string.total_turnovers};

  public static final String PERSONAL_FOULS = "personal_fouls";
  public static final String FLAGRANT_FOULS = "flagrant_fouls";
  public static final String EJECTIONS = "ejections";
  public static final String TECHNICAL_FOULS = "technical_fouls";
  public static final String DOUBLE_DOUBLES = "double_doubles";
  public static final String TRIPLE_DOUBLES = "triple_doubles";

  public static final String[] STATS_PENALTY_KEYS = {PERSONAL_FOULS, FLAGRANT_FOULS, EJECTIONS,
    TECHNICAL_FOULS, DOUBLE_DOUBLES, TRIPLE_DOUBLES};

  public static final int[] STATS_PENALTY_RESIDS = {R.string.personal_fouls, R.string.flagrant_fouls, R.string.ejections,
    R.string.technical_fouls, R.string.double_doubles, R.string.tripple_doubles};

  /**
   * Fixed order of the fifteen player fields; it sets the column order of every DataRow in the
   * list path and limits which fields reach the athlete map in the single-player path.
   */
  private final String[] PLAYER_KEYS = {PLAYER_ID, HEADSHOT, FIRST_NAME, LAST_NAME, NUMBER, POSITION, POSITION_ABBR, HEIGHT, WEIGHT,
    AGE, BIRTHDATE, SCHOOL, EXPERIENCE, INJURED, SUSPENDED };

  /**
   * Only these team fields are copied by getTeam; any other entries under "team" are ignored.
   */
  private final String[] TEAM_KEYS = {TEAM_ID, NAME, ABBR, CITY, STANDING, DIVISION_RANK, CONFERENCE, ICON, PRIMARY_COLOR_RGBA, SECONDARY_COLOR_RGBA };

  /**
   * Filled only when the feed has a single "player" entry; for a "players" list feed it stays
   * empty.
   */
  private HashMap<String, Object> athlete = new HashMap<String, Object>();

  /**
   * Kept after construction because getTeam and getStats read from it later rather than from
   * parsed copies.
   */
  private NSDictionary rootDict;

  public AthleteModel(String url, Context ctx) throws Exception {
    HttpClient httpClient = HttpClient.getInstance(ctx);
    byte[] byteData = httpClient.getBinaryBytes(url);

    // The cast requires the plist root to be a dictionary; any other root throws out of the
    // constructor.
    rootDict = (NSDictionary) PropertyListParser.parse(byteData);

    // The presence of a "player" entry alone decides between the single-athlete path and the list
    // path.
    if (rootDict.objectForKey(PLAYER) != null) {
      NSDictionary dict;
      NSObject dictTemp = rootDict.objectForKey(PLAYER);
      // An exact class check: a "player" entry that is not a dictionary leaves athlete empty
      // without error.
      if(dictTemp.getClass().equals(NSDictionary.class)) {
        dict = (NSDictionary) dictTemp;
        NSObject data = null;
        for (String key : PLAYER_KEYS) {
          data = dict.objectForKey(key);
          // Only string values are copied, so a missing or non-string field is simply absent from
          // the map, unlike the list path, which stores "".
          if(data != null && data.getClass().equals(NSString.class)) {
            athlete.put(key, data.toString());
          }
        }

      }

    } else {//parsing plist for athletes list
      // The list path requires "players" to be present and an array; otherwise this line throws
      // out of the constructor, because the per-item try below does not cover it.
      NSObject[] objArray = ((NSArray) rootDict.objectForKey(PLAYERS)).getArray();

      for (NSObject obj : objArray) {
        // Guards each entry separately, so a bad entry is logged and skipped while the remaining
        // players still become rows.
        try {
          if (obj.getClass().equals(NSDictionary.class)) {
            NSObject data = null;
            HashMap<String, Object> map = new HashMap<String, Object>();
            DataRow dataRow = new DataRow();
            // keys and values are parallel arrays sized to PLAYER_KEYS, so every row has all
            // fifteen columns even when the plist omits some fields.
            dataRow.values = new String[PLAYER_KEYS.length];
            dataRow.keys = new String[PLAYER_KEYS.length];
            for (int i = 0; i < PLAYER_KEYS.length; i++) {
              data = ((NSDictionary) obj).objectForKey(PLAYER_KEYS[i]);
              dataRow.keys[i] = PLAYER_KEYS[i];
              if (data != null && data.getClass().equals(NSString.class)) {
                dataRow.values[i] = data.toString();
                map.put(PLAYER_KEYS[i], data.toString());
              } else {
                // A missing or non-string value becomes "", never null; for example a "number"
                // stored as a plist integer rather than a string ends up as "" here.
                dataRow.values[i] = "";
                map.put(PLAYER_KEYS[i], "");
              }
            }
            // dataRows comes from AbstractDataRowModel; rows are appended in the order the players
            // appear in the plist array.
            dataRows.add(dataRow);
          }
        } catch (Exception e) {
          Logger.loge(TAG, e.getMessage());
        }
      }
    }
  }

  /**
   * Returns null only when rootDict is null; otherwise it requires a "team" dictionary in the
   * root, since a missing one leaves dict null and the lookup below throws.
   */
  public HashMap<String, Object> getTeam() {
    HashMap<String, Object> map = null;
    if(rootDict != null) {
      NSDictionary dict = (NSDictionary) rootDict.objectForKey(TEAM);
      map = new HashMap<String, Object>();
      NSObject data;
      for (String key : TEAM_KEYS) {
        data = dict.objectForKey(key);
        if(data != null) {
          // Dictionary values are kept only for the two color keys, converted through
          // GraphicsHelper.getColor; any other dictionary value, and any value that is neither a
          // dictionary nor a string, is dropped.
          if (data.getClass().equals(NSDictionary.class)) {
            if (PRIMARY_COLOR_RGBA.equals(key) || SECONDARY_COLOR_RGBA.equals(key))
              map.put(key, GraphicsHelper.getColor((NSDictionary) data));
          } else if (data.getClass().equals(NSString.class)) {
              map.put(key, data.toString());
          }
        }
      }
    }
    return map;
  }

  /**
   * Reads the first split of the first stats entry and returns one string per requested key, in
   * the order of statsKey.
   */
  public List<String> getStats(String[] statsKey) {
    if(rootDict != null && rootDict.objectForKey(STATS) != null) {
      NSObject[] arrStat = ((NSArray) rootDict.objectForKey(STATS)).getArray();
      if(arrStat.length > 0) {
        // take only the first entry
        NSObject stat = arrStat[0];
        NSDictionary dict = (NSDictionary) stat;

        // Requires the first stats entry to carry a "splits" array; without it this cast or lookup
        // throws.
        NSObject[] splits = ((NSArray) dict.objectForKey("splits")).getArray();
        if(splits.length > 0) {
          dict = (NSDictionary) splits[0];

          List<String> statList = new ArrayList<String>();
          NSObject data = null;
          // Missing or non-string stats become "", so the list length always equals
          // statsKey.length; with STATS_ASSISTS_KEYS and a split holding only "assists" = "120",
          // the result is ["", "120", "", ""].
          for (String key : statsKey) {
            data = dict.objectForKey(key);
            if(data != null &&  data.getClass().equals(NSString.class)) {
              statList.add(data.toString());
            } else {
              statList.add("");
            }
          }
          return statList;
        }
      }
    }

    // Null means there is no stats array, it is empty, or its first entry has no splits; callers
    // must check before indexing.
    return null;
  }

  /**
   * Returns the field itself, so changes made by the caller are seen by later calls.
   */
  public HashMap<String, Object> getAthlete() {
    return athlete;
  }
}
