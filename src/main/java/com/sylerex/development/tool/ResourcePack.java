/*
 * Keeps an ordered list of ResourceInfo entries under a pack name, which can be read by position
 * or by name. Entries stay in the order they were added, and catFile relies on this order to join
 * parts. The position getters throw IndexOutOfBoundsException for an offset outside 0 to
 * getResourceNumber() - 1.
 */
package com.sylerex.development.tool;

import java.util.ArrayList;
import java.util.Iterator;

public class ResourcePack {
    String mName;
    String mResourceFileName;
    ArrayList<ResourceInfo> mResourceInfoList;
    

    public ResourcePack(String name, String fileName) {
        mResourceInfoList = new ArrayList<ResourceInfo>();

        mName = name;
        mResourceFileName = fileName;
        
    }
    
    protected void addResourceInfoToList(ResourceInfo rfi) {
        // Both addResourceInfo overloads go through this method, so every entry ends up in the
        // same list.
        mResourceInfoList.add(rfi);
    }
    
    public ResourceInfo addResourceInfo(String name, String fileName) {
        ResourceInfo rfi = new ResourceInfo(name, fileName);
        addResourceInfoToList(rfi);
        return rfi;
    }
    
    public ResourceInfo addResourceInfo(int id, String pngFile, String bmsFile) {
        ResourceInfo rfi = new ResourceInfo(id, pngFile, bmsFile);
        addResourceInfoToList(rfi);
        return rfi;
    }
    
    public String getPackFileName() {
        return mResourceFileName;
    }

    
    public int getResourceNumber() {
        return mResourceInfoList.size();
    }
    
    public String getResourceFileName(int offset) {
        return mResourceInfoList.get(offset).getFileName();
    }

    public String getResourceBmsFileName(int offset) {
        return mResourceInfoList.get(offset).getBmsName();
    }

    public int getResourceFileId(int offset) {
        return mResourceInfoList.get(offset).getId();
    }
    
    public String getResourceFileName(String name) {
        // Returns null when no entry has this name, and also when the matching entry has no file
        // name.
        String fileName = null;
        ResourceInfo ri = getResourceByName(name);
        if (ri != null) {
            fileName = ri.getFileName();
        }
        return fileName;
    }
    
    public ResourceInfo getResource(int offset) {
        return mResourceInfoList.get(offset);
    }
    
    public ResourceInfo getResourceByName(String name) {
        // A linear scan that returns the first entry whose name equals the argument, so a repeated
        // name only ever finds its earliest entry; it returns null if no entry matches.
        ResourceInfo ri = null;
        Iterator<ResourceInfo> iterator = mResourceInfoList.iterator();
        while (iterator.hasNext() ) {
            ri = iterator.next();
            if (ri.mName.equals(name)) return ri;
        }
        return null;
    }

}
