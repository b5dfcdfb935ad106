/*
 * Groups object IDs into segments named seg_0, seg_1 and so on, each holding at most seg_size IDs,
 * where the segment number is the index of its map in the list. An ID keeps the segment in which
 * it was first found or placed.
 */
package oracle.dbtools.crest.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SegmentNameManager {
	private List maps = new ArrayList();
	static public int seg_size = 70;
	public static String NAME_PREFIX = "seg_"/*NLS-1*/;

	public String getSegmentName(ModelIDObject object) {
		return getSegmentName(object.getObjectID());
	}

	public String getSegmentName(String id) {
		return NAME_PREFIX + getMapIndex(id) ;
	} 

	/**
	 * With seg_size 70, once 140 distinct IDs have filled maps 0 and 1, the next unseen ID opens
	 * map 2 and gets seg_2.
	 */
	private int getMapIndex(String id) {
		for (int i = 0; i < maps.size(); i++) {
			Map map = (Map)maps.get(i);
			if(map != null) {
				Object obj = map.get(id);
				if (obj != null) {
					return i;
				}
	     	}  
		}
		return addToMaps(id);
	}

	private synchronized int addToMaps(String id) {
		for (int i = 0; i < maps.size(); i++) {
			Map map = (Map)maps.get(i);
			if(map != null) {
				if(map.keySet().size() < seg_size) {
					map.put(id, id);
					return i;
				}
			}
		}
		Map map = new HashMap(seg_size + 30);
		map.put(id, id);
		maps.add(map);
		return maps.indexOf(map);
	}
	
	/**
	 * Parses the index from the segment name and adds empty maps until that index exists. The ID
	 * is then stored there with no size check, so seg_3 on an empty list creates maps 0 to 3.
	 */
	public synchronized void add(String segment, String id)
	{
		int k = getSegmentIndex(segment);
		if(k >= maps.size()) { //add more maps to the list
			for(int i = maps.size(); i <= k; i++) {
				maps.add(new HashMap());
			}
		}
		Map map = (Map)maps.get(k);
		map.put(id, id);
    }

	private int getSegmentIndex(String segment) {
		int k = segment.indexOf(NAME_PREFIX);
    	if(k == 0) {
    		int p = -1;
        	try {
				p = Integer.valueOf(segment.substring(NAME_PREFIX.length()));		
			} catch (NumberFormatException e) {}
    		if(p > -1){
    			return p;
    		}
    	}
    	throw new RuntimeException("Error in segment name");
	}

	public void removeAll() {
		for (int i = 0; i < maps.size(); i++) {
			Map map = (Map)maps.get(i);
			map.clear();
		}
	}

	public void removeID(String id) {
		for (int i = 0; i < maps.size(); i++) {
			Map map = (Map)maps.get(i);
			if(map != null) {
				Object obj = map.get(id);
				if (obj != null) {
					map.remove(id);
				}
	     	}  
		}
	}

}
