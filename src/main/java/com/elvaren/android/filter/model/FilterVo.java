/*
 * Describes one filter: its category position, strength, skip count, sync flag, color, thumbnail,
 * and a shader taken from either a file path or a raw resource id. fromJson fills this object from
 * JSON and toJson writes the same keys back. The category number also picks a prefix that builds
 * drawable names. loadBitmap opens whichever shader source is set and decodes it through
 * BitmapDecoder.
 */
package com.elvaren.android.filter.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.elvaren.android.engine.effect.BitmapDecoder;
import com.elvaren.android.filter.loader.PhotoLoader;
import com.elvaren.base.util.LogUtils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterVo extends FilterItem {


    @Override
    public String getType() {
        return "filter_vo";
    }

    public static boolean isFilterVoType(String type) {
        return "filter_vo".equals(type);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getThumbnailResId() {
        return thumbnailResId;
    }

    public void setThumbnailResId(int thumbnailResId) {
        this.thumbnailResId = thumbnailResId;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isParsed() {
        return parsed;
    }

    public void setParsed(boolean parsed) {
        this.parsed = parsed;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean value) {
        this.sync = value;
    }

    /**
     * Setting a path resets the resource id to -1, so loadBitmap and toJson fall back to the path;
     * setShaderResId likewise clears the path.
     */
    public void setShaderPath(String path) {
        shaderResId = -1;
        shaderPath = path;
    }

    public void setShaderResId(int resId) {
        shaderPath = null;
        shaderResId = resId;
    }

    public int getSkipCount() {
        return skipCount;
    }

    public void setSkipCount(int value) {
        skipCount = value;
    }

    /**
     * Category -1 maps to "p_", 0 to "c_", 2 to "u_", and any other value to an empty prefix.
     * prefix is assigned only here, so resourceName needs this called first.
     */
    @Override
    public void setPosition(int position) {
        super.setPosition(position);
        switch (position) {
            case -1:
                prefix = "p_";
                break;
            case 0:
                prefix = "c_";
                break;
            case 2:
                prefix = "u_";
                break;
            default:
                prefix = "";
                break;
        }
    }

    /**
     * Lower-cases the id, turns spaces into underscores, drops dots and prepends the prefix; id
     * "Warm Tone.2" at category 0 gives "c_warm_tone2". A null id gives "".
     */
    @NonNull
    public String resourceName() {
        String res = "";
        if (getId() != null) {
            res = getId().toLowerCase();
            if (res.contains(" ")) {
                res = res.replace(" ", "_");
            }
            if (res.contains(".")) {
                res = res.replace(".", "");
            }
            res = prefix + res;
        }
        return res;
    }

    /**
     * Prefers the file path, then a resource id above 0; if neither is set or opening fails, the
     * error is logged and null is returned.
     */
    public Bitmap loadBitmap(Resources resources) {
        InputStream inputStream = null;
        Bitmap bitmap;
        if (shaderPath != null) {
            File shaderFile = new File(shaderPath);
            try {
                inputStream = new FileInputStream(shaderFile);
            } catch (FileNotFoundException e) {
                Logger.error("Jack", "Open File Error : " + e.toString());
                e.printStackTrace();
            }
        } else if (shaderResId > 0) {
            try {
                inputStream = resources.openRawResource(shaderResId);
            } catch (Exception e) {
                Logger.error("Jack", "Open Raw Error : " + e.toString());
                e.printStackTrace();
            }
        }

        // The inner finally closes the stream whether or not decode throws; an IOException from
        // either decode or close is logged and yields null.
        if (inputStream != null) {
            try {
                try {
                    bitmap = BitmapDecoder.getInstance().decode(inputStream);
                } finally {
                    inputStream.close();
                }
            } catch (FileNotFoundException e) {
                Logger.error("Jack", "FileNotFoundException : " + e.toString());
                e.printStackTrace();
                bitmap = null;
            } catch (IOException e) {
                Logger.error("Jack", "IOException : " + e.toString());
                e.printStackTrace();
                bitmap = null;
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Writes id, name, category, strength, skipcount, sync and color, plus a thumb object holding
     * the thumbnail's type and source, which is empty when no thumbnail is set.
     */
    @Override
    public String toJson() {
        JSONObject jResult = new JSONObject();
        JSONObject target = null;

        try {
            jResult.put("id", getId());
            jResult.put("name", getName());
            jResult.put("category", getPosition());
            jResult.put("strength", getStrength());
            jResult.put("skipcount", getSkipCount());
            jResult.put("sync", isSync());
            // A positive resource id is written as shaderRes and wins over the path; a null path
            // leaves the shader key out, since JSONObject.put removes a key whose value is null.
            if (shaderResId > 0) {
                jResult.put("shaderRes", shaderResId);
            } else {
                jResult.put("shader", shaderPath);
            }
            jResult.put("color", getColor());

            target = new JSONObject();
            if (getThumbnail() != null) {
                target.put("type", getThumbnail().getType());
                target.put("data", getThumbnail().getSource());
            }
            jResult.put("thumb", target);
        } catch (JSONException e) {
            Logger.error("HJ", "Exception : " + e.toString());
            e.printStackTrace();

            jResult = null;
        }

        return jResult.toString();
    }

    /**
     * Fills this object and returns it, or returns null on a JSONException. id, category,
     * strength, sync, color and thumb are required, and fields set before a failing key keep their
     * new values.
     */
    public FilterVo fromJson(String payload) {
        try {
            JSONObject object;
            JSONObject target;
            object = new JSONObject(payload);

            setId(object.getString("id"));
            // A missing name, or any error while reading it, falls back to the id.
            try {
                if (object.has("name")) {
                    setName(object.getString("name"));
                } else {
                    setName(getId());
                }
            } catch (Exception e) {
                setName(getId());
            }
            // Must run before resourceName is used below, since it sets the prefix.
            setPosition(object.getInt("category"));
            setStrength(object.getInt("strength"));
            // isNull is true for a missing key as well as for JSON null, so skipCount then stays
            // -1.
            if (!object.isNull("skipcount")) {
                setSkipCount(object.getInt("skipcount"));
            }
            setSync(object.getBoolean("sync"));
            // A drawable named resourceName() plus "_lookup" in the app's package wins, e.g.
            // "c_warm_tone2_lookup". getIdentifier returns 0 when no such drawable exists, and in
            // that case, or on any lookup error, the stored shaderRes number is used.
            if (object.has("shaderRes")) {
                String shaderName = resourceName() + "_lookup";
                try {
                    int shaderId = PhotoLoader.getContext().getResources().getIdentifier(shaderName, "drawable", PhotoLoader.getContext().getPackageName());
                    if (shaderId != 0) {
                        setShaderResId(shaderId);
                    } else {
                        setShaderResId(object.getInt("shaderRes"));
                    }
                } catch (Exception e) {
                    setShaderResId(object.getInt("shaderRes"));
                }
            } else {
                // Without shaderRes, the path is read from shader and becomes null when that key
                // is absent.
                setShaderPath(object.optString("shader", null));
            }
            setColor(object.getInt("color"));

            target = object.getJSONObject("thumb");
            // A thumbnail is set only when both type and data are present; type "res" ignores data
            // and loads the drawable named resourceName() plus "_thumb".
            if (target.has("type") && target.has("data")) {
                if (target.getString("type").equals("res")) {
                    setThumbnail(PhotoLoader.loadResource(resourceName() + "_thumb"));
                } else {
                    setThumbnail(PhotoLoader.load(target.getString("type"), target.getString("data")));
                }
            }

            parsed = true;
            return this;

        } catch (JSONException e) {
            Logger.error("HJ", "Exception : " + e.toString());
            e.printStackTrace();

            return null;
        }
    }

    private int color;
    private int thumbnailResId;
    /**
     * strength defaults to 100, skipCount -1 marks no skip count, and shaderResId -1 marks no
     * resource shader.
     */
    private int strength = 100;
    private boolean dirty = false;
    private int skipCount = -1;
    private boolean parsed = false;
    private boolean sync = false;
    private boolean visible = true;
    private String shaderPath;
    private String prefix;
    private int shaderResId = -1;
}
