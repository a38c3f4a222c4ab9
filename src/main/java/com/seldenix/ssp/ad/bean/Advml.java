/*
 * Holds twenty-one lists of MonitorUrl objects in private fields, each reached through its own
 * setter and getter pair with no logic between them. No field is initialised, so each stays null
 * until something assigns it, and callers have to check for null as well as for an empty list.
 * Setters store the caller's list reference and getters hand that same reference back, so a list
 * changed by one holder is seen by every other holder of this object.
 */
package com.seldenix.ssp.ad.bean;

import com.seldenix.ssp.ad.compat.SDKKeepAll;

import java.util.List;

@SDKKeepAll
public class Advml {


  /**
   * Starts as null; setLedp and getLedp are the only members that touch it, in the same way as for
   * each of the other twenty fields.
   */
  private List<MonitorUrl> ledp;

  private List<MonitorUrl> ledownstarttrs;

  private List<MonitorUrl> ledowncomptrs;

  private List<MonitorUrl> ledpfailtrs;

  private List<MonitorUrl> ledpreadytrs;

  /**
   * Kept in the same shape as the fields above: a nullable list of MonitorUrl with exactly one
   * setter and one getter.
   */
  private List<MonitorUrl> leinstallstarttrs;
  private List<MonitorUrl> leinstallcomptrs;
  private List<MonitorUrl> leinstallerrortrs;
  private List<MonitorUrl> leinstallactiontrs;
  private List<MonitorUrl> leready;
  private List<MonitorUrl> levideoloaderror;

  private List<MonitorUrl> levideostart;

  private List<MonitorUrl> lefirstquartile;
  private List<MonitorUrl> lemidpoint;
  private List<MonitorUrl> lethirdquartile;
  private List<MonitorUrl> levideoend;
  private List<MonitorUrl> lemute;
  private List<MonitorUrl> leunmute;
  private List<MonitorUrl> leskip;
  private List<MonitorUrl> lereplay;
  private List<MonitorUrl> lepause;


  /**
   * Assigns the given list as is, including null, and replaces any list stored earlier; nothing
   * checks or copies the elements.
   */
  public void setLedp(List<MonitorUrl> ledp) {
    this.ledp = ledp;
  }
  /**
   * Returns the stored list itself, not a copy, so adding or removing entries through the result
   * changes this object's state.
   */
  public  List<MonitorUrl>  getLedp() {
    return ledp;
  }

  public void setLedownstarttrs(List<MonitorUrl> ledownstarttrs) {
    this.ledownstarttrs = ledownstarttrs;
  }
  public  List<MonitorUrl>  getLedownstarttrs() {
    return ledownstarttrs;
  }

  public void setLedowncomptrs(List<MonitorUrl> ledowncomptrs) {
    this.ledowncomptrs = ledowncomptrs;
  }
  public  List<MonitorUrl>  getLedowncomptrs() {
    return ledowncomptrs;
  }

  public void setLedpfailtrs(List<MonitorUrl> ledpfailtrs) {
    this.ledpfailtrs = ledpfailtrs;
  }
  public  List<MonitorUrl>  getLedpfailtrs() {
    return ledpfailtrs;
  }

  public void setLedpreadytrs(List<MonitorUrl> ledpreadytrs) {
    this.ledpreadytrs = ledpreadytrs;
  }
  public  List<MonitorUrl>  getLedpreadytrs() {
    return ledpreadytrs;
  }

  public void setLeinstallstarttrs(List<MonitorUrl> leinstallstarttrs) {
    this.leinstallstarttrs = leinstallstarttrs;
  }
  public  List<MonitorUrl>  getLeinstallstarttrs() {
    return leinstallstarttrs;
  }

  public void setLeinstallcomptrs(List<MonitorUrl> leinstallcomptrs) {
    this.leinstallcomptrs = leinstallcomptrs;
  }
  public  List<MonitorUrl>  getLeinstallcomptrs() {
    return leinstallcomptrs;
  }

  public void setLeinstallerrortrs(List<MonitorUrl> leinstallerrortrs) {
    this.leinstallerrortrs = leinstallerrortrs;
  }
  public  List<MonitorUrl>  getLeinstallerrortrs() {
    return leinstallerrortrs;
  }

  public void setLeinstallactiontrs(List<MonitorUrl> leinstallactiontrs) {
    this.leinstallactiontrs = leinstallactiontrs;
  }
  public  List<MonitorUrl>  getLeinstallactiontrs() {
    return leinstallactiontrs;
  }

  /**
   * Like the other setters, a later call overwrites the earlier list rather than merging with it.
   */
  public void setLeready(List<MonitorUrl> leready) {
    this.leready = leready;
  }

  public  List<MonitorUrl>  getLeready() {
    return leready;
  }

  public void setLevideoloaderror(List<MonitorUrl> levideoloaderror) {
    this.levideoloaderror = levideoloaderror;
  }
  public  List<MonitorUrl>  getLevideoloaderror() {
    return levideoloaderror;
  }

  public void setLevideostart(List<MonitorUrl> levideostart) {
    this.levideostart = levideostart;
  }
  public  List<MonitorUrl>  getLevideostart() {
    return levideostart;
  }

  public void setLefirstquartile(List<MonitorUrl> lefirstquartile) {
    this.lefirstquartile = lefirstquartile;
  }
  public  List<MonitorUrl>  getLefirstquartile() {
    return lefirstquartile;
  }

  public void setLemidpoint(List<MonitorUrl> lemidpoint) {
    this.lemidpoint = lemidpoint;
  }
  public  List<MonitorUrl>  getLemidpoint() {
    return lemidpoint;
  }

  public void setLethirdquartile(List<MonitorUrl> lethirdquartile) {
    this.lethirdquartile = lethirdquartile;
  }
  public  List<MonitorUrl>  getLethirdquartile() {
    return lethirdquartile;
  }

  public void setLevideoend(List<MonitorUrl> levideoend) {
    this.levideoend = levideoend;
  }
  public  List<MonitorUrl>  getLevideoend() {
    return levideoend;
  }

  public void setLemute(List<MonitorUrl> lemute) {
    this.lemute = lemute;
  }
  public  List<MonitorUrl>  getLemute() {
    return lemute;
  }

  public void setLeunmute(List<MonitorUrl> leunmute) {
    this.leunmute = leunmute;
  }
  public  List<MonitorUrl>  getLeunmute() {
    return leunmute;
  }

  public void setLeskip(List<MonitorUrl> leskip) {
    this.leskip = leskip;
  }
  public  List<MonitorUrl>  getLeskip() {
    return leskip;
  }

  public void setLereplay(List<MonitorUrl> lereplay) {
    this.lereplay = lereplay;
  }
  public  List<MonitorUrl>  getLereplay() {
    return lereplay;
  }

  /**
   * Passing null here, as for any field, makes the matching getter return null again.
   */
  public void setLepause(List<MonitorUrl> lepause) {
    this.lepause = lepause;
  }
  public  List<MonitorUrl>  getLepause() {
    return lepause;
  }

}
