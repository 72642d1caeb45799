/*
 * Describes one entry of a resource pack: a name, a numeric id and optional image and bms file
 * names. The name-based constructor leaves the id at -1, while the id-based one uses the id's
 * decimal text as the name.
 */
package com.sylerex.development.tool;

public class ResourceInfo {
    String mName;
    int mId;
    String mFileName;
    String mBmsName;

    public ResourceInfo(String name, String fileName) {
        mName = name;
        mFileName = fileName;
        mId = -1;
    }

    public ResourceInfo(int id, String pngFile, String bmsFile) {
        mName = Integer.toString(id);
        mId = id;
        mFileName = pngFile;
        mBmsName = bmsFile;
    }

    public String getName() {
        return mName;
    }

    public int getId() {
        return mId;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getBmsName() {
        return mBmsName;
    }

}
