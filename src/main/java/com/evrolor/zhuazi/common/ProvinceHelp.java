/*
 * Loads the province list from the provinces.json asset, read as UTF-8, and parses it with
 * FastJsonUtil into ProvinceBean objects.
 */
package com.evrolor.zhuazi.common;

import android.content.res.AssetManager;

import com.evrolor.mylibrary.App;
import com.evrolor.mylibrary.utils.FastJsonUtil;
import com.evrolor.zhuazi.bean.ProvinceBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ProvinceHelp {

    public static ArrayList<ProvinceBean> readJson (){
        try {
            //读取省级地图数据
            AssetManager assetManager = App.mContext.getAssets();
            InputStreamReader inputReader = new InputStreamReader(assetManager.open("provinces.json"),"UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line;
            StringBuilder builder = new StringBuilder();
            // Lines are joined without separators, which is enough for JSON because line breaks
            // between tokens are only whitespace.
            while ((line = bufReader.readLine())!=null){
                builder.append(line);
            }
            bufReader.close();
            inputReader.close();
            return (ArrayList<ProvinceBean>) FastJsonUtil.parseArray(builder.toString(), ProvinceBean.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when opening or reading the asset throws an IOException, so callers must
        // handle null.
        return null;
    }

}
