/*
 * Shared request fields inherited by ad requests, each written to JSON under its @SerializedName
 * key.
 */
package kr.evmeza.santa.network.data.req;

import com.google.gson.annotations.SerializedName;

public class BaseReqData {
  /**
   * Gson still serializes this as v whenever it is set, despite the deprecation marking.
   */
  @Deprecated
  @SerializedName("v") public String apiVersion;
  /**
   * Every field is public and starts null, so a value can be set directly or through the matching
   * setter.
   */
  @SerializedName("bundle") public String bundle;
  @SerializedName("sv") public String sv;
  @SerializedName("av") public String av;
  /**
   * The Java field ov is serialized under the key os, and setOv writes it.
   */
  @SerializedName("os") public String ov;
  @SerializedName("mcc") public String mcc;
  @SerializedName("mnc") public String mnc;
  @SerializedName("iso") public String iso;

  @Deprecated
  public void setApiVersion(String apiVersion) {
    this.apiVersion = apiVersion;
  }

  public void setBundle(String bundle) {
    this.bundle = bundle;
  }

  public void setSv(String sv) {
    this.sv = sv;
  }

  public void setAv(String av) {
    this.av = av;
  }

  public void setOv(String ov) {
    this.ov = ov;
  }

  public void setMcc(String mcc) {
    this.mcc = mcc;
  }

  public void setMnc(String mnc) {
    this.mnc = mnc;
  }

  public void setIso(String iso) {
    this.iso = iso;
  }
}
