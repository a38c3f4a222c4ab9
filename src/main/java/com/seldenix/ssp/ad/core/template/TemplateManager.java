/*
 * A singleton that finds template JSON in a versioned local file store and falls back to app
 * assets. loadAvailableVersion must run first, because it picks currentVersion and registers
 * loadTemplate as the RenderSDK template source. hasTemplate and loadTemplate both build paths as
 * currentVersion/name.
 */
package com.seldenix.ssp.ad.core.template;

import android.text.TextUtils;

import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.seldenix.ssp.ad.file.AbstractFileManager;
import com.seldenix.ssp.ad.file.FileUtils;
import com.seldenix.ssp.ad.storage.PrefsManager;
import com.seldenix.ssp.ad.utils.AssetUtils;
import com.seldenix.ssp.ad.utils.Logger;
import com.raldador.templatesdk.ad.api.RenderSDK;

import java.io.File;
import java.util.Map;

public final class TemplateManager extends AbstractFileManager {
  private String currentStyleId;
  public String currentVersion;
  private static TemplateManager instance = new TemplateManager();
  private TemplateManager() {
    super("template", 0);
  }
  public static TemplateManager getInstance() {
    return instance;
  }
  public final void loadAvailableVersion() {
    // Versions are stored comma-separated in order of preference, and the first one for which
    // exists returns true becomes currentVersion. If none exists, currentVersion keeps its earlier
    // value.
    String versions = PrefsManager.getInstance().store.getString("template_versions", "");
    if (!versions.isEmpty()) {
      String[] versionArray = versions.split(",");
      int j = versionArray.length;
      int i = 0;
      while (true) {
        if (i < j) {
          String version = versionArray[i];
          if (exists(version)) {
            this.currentVersion = version;
            break;
          } else {
            i++;
          }
        } else {
          break;
        }
      }
    } else {
      this.currentVersion = "";
    }

    // The render SDK calls back with only a template id and attributes, so lookups from it use no
    // module name and no style.
    RenderSDK.setTemplateFileSource((templateId, map) -> loadTemplate(null, templateId, "", map));
  }

  public final boolean hasTemplate(String id) {
    // The id is used as given, without the .json suffix that loadTemplate adds.
    File file = getFile(currentVersion + "/" + id);
    return file != null;
  }

  public final String loadTemplate(String moduleName, String id, String styleId, Map<String, String> attributes) {
    String content = null;
    currentStyleId = styleId;
    String fileName = id;

    Logger.logInfo("TemplateManager", "load local template  version : " + this.currentVersion + "  styleId " + styleId + "  templateId " + id);
    // For id banner and style s1 the local name is banner_s1.json, and with an empty style
    // banner.json; an id already ending in json is used unchanged.
    if (!id.endsWith("json")) {
      if (TextUtils.isEmpty(styleId)) {
        fileName += ".json";
      } else {
        fileName += "_" + styleId + ".json";
      }
    }

    File file = getFile(currentVersion + "/" + fileName);
    if (file != null) {
      try {
        content = FileUtils.readFileToString(file);
        Logger.logInfo("TemplateManager", "load template local  : " + moduleName + "/" + id + "\n file : " + file + "\n fileName : " + fileName);
      } catch (Exception ignored) {}
    }

    if (content == null) {
      // The asset fallback ignores the style, so when banner_s1.json is missing locally,
      // banner.json is read from assets.
      if (!id.endsWith("json")) {
        fileName = id + ".json";
      } else {
        fileName = id;
      }
      Logger.logInfo("TemplateManager", "load template internal : " + moduleName + "/" + id + ": " + fileName);
      content = AssetUtils.readAssetText(SDKApplicationUtils.getInstance().getApplication(), fileName);
    }

    if (content != null && attributes != null) {
      // Each key is replaced literally everywhere in the text, in the map's iteration order, so
      // one replacement's output can be matched by a later key.
      for (Map.Entry<String, String> entry : attributes.entrySet()) {
        content = content.replace(entry.getKey(), entry.getValue());
      }
    }

    // An empty or missing template is returned as null.
    return TextUtils.isEmpty(content) ? null : content;
  }

  @Override
  public final String buildFileName(String urlString) {
    // The URL string itself is used as the stored file name.
    return urlString;
  }
}
