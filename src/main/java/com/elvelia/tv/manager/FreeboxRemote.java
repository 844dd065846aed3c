/*
 * Talks to a Freebox remote-control endpoint over HTTP: checkCode tests a pairing code, stores
 * codes that pass, and the URL builders use the current one. After each code check probeServer
 * queries the box API and records a status of 0, 1 or 2. The no-argument checkCode walks the known
 * codes until one passes. Key getters return the fixed names appended after "&key=".
 */
package com.elvelia.tv.manager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FreeboxRemote implements CodeChecker {
  
  /**
   * Code used by the URL builders; empty until a check succeeds.
   */
  private String currentCode;
  private boolean remembered;
  private String remoteUrl = "http://hd1.freebox.fr/pub/remote_control";
  private String apiUrl = "http://mafreebox.freebox.fr?api_version";
  /**
   * Codes that have passed a check; may be the caller's own set, which then grows as well.
   */
  private Set<String> knownCodes;
  private Map<String, String> codes;
  private String name = "Freebox";
  private String shortName = "Freebox";
  private String articleName = "une Freebox";
  /**
   * Last probe result: 0 for an error status, no entity or no earlier success, 1 for a non-200
   * reply, 2 for 200.
   */
  private int status = 0;
  
  public String getCurrentCode() {
    return currentCode;
  }
  /**
   * Example: with currentCode "1234", appending getVolumeUpKey gives
   * "...remote_control?code=1234&key=vol_inc".
   */
  public String getKeyUrl() {
    return remoteUrl + "?code=" + currentCode + "&key=";
  }
  public String getCodeUrl() {
    return remoteUrl + "?code=" + currentCode + "&key=";
  }

  public FreeboxRemote() {
    this(null);
  }
  

  public FreeboxRemote(Set<String> knownCodes) {
    // Overrides the "Freebox" default from the field declaration.
    name = "Freebox HD1";
    codes = new TreeMap<String, String>();
    if (knownCodes == null) {
      this.knownCodes = new HashSet<String>();
    } else {
      this.knownCodes = knownCodes;
    }
    currentCode = "";
    remembered = false;
  }
  
  /**
   * Returns 1 when the endpoint answers 400 Bad Request, which this code treats as an accepted
   * code, 0 for any other status, and -1 when no entity arrives or the request throws. Example:
   * 400 stores the code as current and known, 403 returns 0 and stores nothing. Both timeouts are
   * 2 seconds.
   */
  public int checkCode(String code, boolean remember) {
    int result = -1;
    HttpParams httpParams = new BasicHttpParams();
    int timeoutConnection = 2000;
    HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
    int timeoutSocket = 2000;
    HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
    HttpClient client = new DefaultHttpClient(httpParams);
    try {
      HttpUriRequest httpUriRequest = new HttpGet(remoteUrl + "?code=" + code);
      HttpResponse response = client.execute(httpUriRequest);
      HttpEntity entity = response.getEntity();
      if (entity != null) {
        result = response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST ? 1 : 0;
        if (result == 1) {
          knownCodes.add(code);
          currentCode = code;
          // remembered is set to true only here and is not cleared afterwards.
          if (remember) {
            remembered = true;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    client.getConnectionManager().shutdown();
    try{
      // Refreshes status after every check, whatever the result; a probe failure does not change
      // the returned value.
      probeServer();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * Uses 200 ms connect and 500 ms read timeouts. Example: 503 gives 0, 200 gives 2, 301 gives 1.
   * If the request throws, status keeps its previous value.
   */
  public int probeServer() {
    try {
        HttpParams httpParams = new BasicHttpParams();
        int timeoutConnection = 200;
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
        int timeoutSocket = 500;
        HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
        HttpClient client = new DefaultHttpClient(httpParams);
        HttpUriRequest httpUriRequest = new HttpGet(apiUrl);
        HttpResponse response = client.execute(httpUriRequest);
        HttpEntity entity = response.getEntity();
        if (entity != null) {
          String message = String.valueOf(response.getStatusLine().getStatusCode());
          if (message.startsWith("4") || message.startsWith("5")) {
            status = 0;          
          } else {
            status = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? 2 : 1;
          }
        } else {
          status = 0;
        }
        client.getConnectionManager().shutdown();
      } catch (Exception ce) { 
      }
      return status;
  }
  
  @Override
  public int checkCode() {
    int result = 0;
    // Each attempt also probes the server. Example: known codes a and b giving 0 then -1 return
    // -1; with no known codes the result is 0.
    for(String codeToTest : knownCodes) {
      result = checkCode(codeToTest, false);
      if(result==1) {
        return 1;
      }
    }
    probeServer();
    return result;
  }
  
  public int getStatus() {
    return status;
  }
  /**
   * These digit and key names are appended after "&key=" to form a key URL; getKeyNone appends
   * nothing.
   */
  public String getDigit3() {
    return "3";
  }
  public String getDigit4() {
    return "4";
  }
  public String getDigit5() {
    return "5";
  }
  public String getDigit6() {
    return "6";
  }
  public String getDigit7() {
    return "7";
  }
  public String getDigit8() {
    return "8";
  }
  public String getDigit9() {
    return "9";
  }
  public String getDigit0() {
    return "0";
  }
  public String getKeyNone() {
    return "";
  }
  public String getChannelUpKey() {
    return "prgm_inc";
  }
  public String getChannelDownKey() {
    return "prgm_dec";
  }
  public String getVolumeUpKey() {
    return "vol_inc";
  }
  public String getVolumeDownKey() {
    return "vol_dec";
  }
  public String getMuteKey() {
    return "mute";
  }
  public String getPlayKey() {
    return "play";
  }
  public String getPowerKey() {
    return "power";
  }
  public String getHomeKey() {
    return "home";
  }
  public String getUpKey() {
    return "up";
  }
  public String getRightKey() {
    return "right";
  }
  public String getLeftKey() {
    return "left";
  }
  public String getDownKey() {
    return "down";
  }
  public String getOkKey() {
    return "ok";
  }
  public String getRedKey() {
    return "red";
  }
  public String getGreenKey() {
    return "green";
  }
  public String getYellowKey() {
    return "yellow";
  }
  public String getBlueKey() {
    return "blue";
  }
  public String getRecKey() {
    return "rec";
  }
  public String getRewindKey() {
    return "bwd";
  }
  public String getForwardKey() {
    return "fwd";
  }
  public String getDigit1() {
    return "1";
  }
  public String getDigit2() {
    return "2";
  }
 
}
