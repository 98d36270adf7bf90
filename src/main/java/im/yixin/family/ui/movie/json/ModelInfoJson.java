/*
 * Persists movie templates in the settings store as one JSON array string and rebuilds them from
 * it. saveModels copies six fields of each ModelInfo into a JSON object under fixed keys, and
 * loadModels reads the same keys back into new ModelInfo messages, so the two key sets must stay
 * in step. Both sides skip the store when SettingsHolder returns no instance.
 */
package im.yixin.family.ui.movie.json;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.family.cache.SettingsHolder;
import im.yixin.family.cache.db.SettingsDatabase;
import im.yixin.family.protobuf.Richmedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用于本地保存动态模板，转换成jsonarray后保存在本地配置中
 */
public final class ModelInfoJson {

    public static void saveModels(List<Richmedia.ModelInfo> dataList) {
        // A null or empty list returns early, so it never clears what is already stored.
        if (dataList == null || dataList.size() == 0) {
            return;
        }

        // 组装json元素
        JSONArray array = new JSONArray();
        for (Richmedia.ModelInfo info : dataList) {
            JSONObject json = new JSONObject();
            json.put("modelId", info.getModelId());
            json.put("extend", info.getExtend());
            json.put("name", info.getName());
            json.put("icon", info.getIcon());
            json.put("content", info.getContent());
            json.put("time", info.getTime());
            array.add(json);
        }

        // 更新配置
        SettingsDatabase db = SettingsHolder.getInstance();
        if (db != null) {
            // The whole array string replaces the stored value; nothing is merged with earlier
            // templates.
            db.setMovieModelInfo(array.toJSONString());
        }
    }

    public static List<Richmedia.ModelInfo> loadModels() {
        List<Richmedia.ModelInfo> models = null;
        SettingsDatabase db = SettingsHolder.getInstance();
        // A missing store and a blank string both lead to an immutable empty list, which callers
        // cannot add to.
        String str = db != null ? db.getMovieModelInfo() : null;
        if (TextUtils.isEmpty(str)) {
            models = Collections.emptyList();
        } else {
            try {
                JSONArray array = JSON.parseArray(str);
                if (array == null) {
                    models = Collections.emptyList();
                } else {
                    int size = array.size();
                    models = new ArrayList<>(size);
                    // One builder serves every entry; this works because all six fields are set
                    // again before each build, so no value carries over from one entry to the
                    // next.
                    Richmedia.ModelInfo.Builder builder = Richmedia.ModelInfo.newBuilder();
                    JSONObject json;
                    for (int i = 0; i < size; i++) {
                        json = array.getJSONObject(i);
                        // Null elements are skipped, so the result can be shorter than the array.
                        if (json == null) {
                            continue;
                        }
                        // getLongValue and getIntValue give 0 for a missing key, so an entry
                        // stored without a time reads back as time 0.
                        builder.setModelId(json.getLongValue("modelId"));
                        builder.setExtend(json.getIntValue("extend"));
                        builder.setName(json.getString("name"));
                        builder.setIcon(json.getString("icon"));
                        builder.setContent(json.getString("content"));
                        builder.setTime(json.getLongValue("time"));
                        models.add(builder.build());
                    }
                }
            } catch (Exception e) {
                models = Collections.emptyList();
            }
        }
        return models;
    }

}
