/*
 * Carries click settings as public fields with getters and setters, and implements Parcelable so
 * an instance can be written to a Parcel and rebuilt from one. writeToParcel and the Parcel
 * constructor must keep the same field order, and CREATOR is how Android reaches that constructor.
 */
package com.seldenix.ssp.ad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.seldenix.ssp.ad.compat.SDKKeepAll;

@SDKKeepAll
public class Click  implements Parcelable {

  // 点击限制
  public String limitation;

  // 点击概率
  public Float probability;

  // 点击倒计时
  public Float clickCountdownTime;

  // 点击次数
  public int clickTimes;

  /**
   * A plain int like clickTimes, so it is 0 rather than null when unset and is always written to
   * the parcel.
   */
  public int clickControlTriggerCta;



  /**
   * Reads in exactly the order writeToParcel writes: the string, then a marker byte and maybe a
   * float for each Float, then the two ints. If a read throws, the exception is swallowed and
   * fields not yet read keep their defaults, null or 0.
   */
  public Click(Parcel in){

    try {
      limitation = in.readString();

      // A byte of 1 means a float follows; any other value means null was written and no float is
      // read.
      if(in.readByte() == 1){
        probability = in.readFloat();
      }else{
        probability = null;
      }

      if(in.readByte() == 1){
        clickCountdownTime = in.readFloat();
      }else{
        clickCountdownTime = null;
      }

      clickTimes = in.readInt();

      clickControlTriggerCta = in.readInt();
    } catch (Exception ignore) { }
  }

  @Override
  public int describeContents() {
    // 0 tells Android the parcel holds no file descriptors or other special objects.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // 写入顺序
    parcel.writeString(limitation);

    // Unboxing a null Float for writeFloat would throw, so a marker byte goes first: probability
    // 0.5 writes 1 then 0.5, while null writes only 0.
    if(probability != null){
      parcel.writeByte((byte) 1);
      parcel.writeFloat(probability);
    }else {
      parcel.writeByte((byte) 0);
    }

    if(clickCountdownTime != null){
      parcel.writeByte((byte) 1);
      parcel.writeFloat(clickCountdownTime);
    }else {
      parcel.writeByte((byte) 0);
    }

    parcel.writeInt(clickTimes);
    parcel.writeInt(clickControlTriggerCta);

  }

  public static final Creator<Click> CREATOR = new Creator<Click>() {

    @Override
    public Click createFromParcel(Parcel in) {
      return new Click(in);
    }

    @Override
    public Click[] newArray(int size) {
      // Only allocates the array; every slot starts null.
      return new Click[size];
    }
  };

  public String getLimitation() {
    return limitation;
  }

  public void setLimitation(String limitation) {
    this.limitation = limitation;
  }

  public Float getProbability() {
    return probability;
  }

  public void setProbability(Float probability) {
    this.probability = probability;
  }

  public Float getClickCountdownTime() {
    return clickCountdownTime;
  }

  public void setClickCountdownTime(Float clickCountdownTime) {
    this.clickCountdownTime = clickCountdownTime;
  }

  public int getClickTimes() {
    return clickTimes;
  }

  public void setClickTimes(int clickTimes) {
    this.clickTimes = clickTimes;
  }

  public int getClickControlTriggerCta() {
    return clickControlTriggerCta;
  }

  public void setClickControlTriggerCta(int clickControlTriggerCta) {
    this.clickControlTriggerCta = clickControlTriggerCta;
  }
}
