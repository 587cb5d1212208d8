package de.evvenix.apps.mevents.euretina2014.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.evvenix.apps.mevents.euretina2014.model.server.Booth;
import de.evvenix.apps.mevents.euretina2014.model.server.Contact;
import de.evvenix.apps.mevents.euretina2014.model.server.Exhibitor;
import de.evvenix.apps.mevents.euretina2014.model.server.ExhibitorMapping;
import de.evvenix.apps.mevents.euretina2014.model.server.Floor;
import de.evvenix.apps.mevents.euretina2014.model.server.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns server JSON arrays into model lists. The output keeps input order, and an empty array
 * yields an empty list.
 */
public class DataParsingController {

	/**
	 * parse the json object to java object
	 * 
	 * @param jsonArr
	 *            the source of json object
	 * @return a list keeping the booth java object
	 */
	public static List<Booth> parseBooths(JsonArray jsonArr) {

		List<Booth> data = new ArrayList<Booth>();

		// Every element must be a JSON object, or getAsJsonObject throws. A missing "exhibitor"
		// member gives null here, and the contact lookup then throws NullPointerException.
		for (int i = 0; i < jsonArr.size(); i++) {
			JsonObject obj = jsonArr.get(i).getAsJsonObject();
			Booth booth = Booth.createBooth(obj);

			ExhibitorMapping exhibitorMapping = ExhibitorMapping.createExhibitorMapping(obj.getAsJsonObject("exhibitor_mapping"));
 
			JsonObject exhibitorObj = obj.getAsJsonObject("exhibitor");
			Exhibitor exhibitor = Exhibitor.createExhibitor(exhibitorObj);
			Contact contact = Contact.createContact(exhibitorObj.getAsJsonObject("contact"));
			exhibitor.setContact(contact);

			booth.setExhibitor(exhibitor);
			booth.setExhibitorMapping(exhibitorMapping);
			data.add(booth);
		}
		return data;
	}

	/**
	 * parse the json object to java object
	 * 
	 * @param jsonArr
	 *            the source of json object
	 * @return a list keeping the floor java object
	 */
	public static List<Floor> parseFloors(JsonArray jsonArr) {

		List<Floor> data = new ArrayList<Floor>();

		// Elements must be JSON objects. No nested members are read.
		for (int i = 0; i < jsonArr.size(); i++) {
			JsonObject obj = jsonArr.get(i).getAsJsonObject();
			Floor floor = Floor.createFloor(obj);
			data.add(floor);
		}
		return data;
	}

	/**
	 * parse the json object to java object
	 * 
	 * @param jsonArr
	 *            the source of json object
	 * @return a list keeping the room java object
	 */
	public static List<Room> parseRooms(JsonArray jsonArr) {

		List<Room> data = new ArrayList<Room>();

		// Elements must be JSON objects. Each room gets its own mapping from "exhibitor_mapping".
		for (int i = 0; i < jsonArr.size(); i++) {
			JsonObject obj = jsonArr.get(i).getAsJsonObject();
			Room room = Room.createRoom(obj);
			ExhibitorMapping exhibitorMapping = ExhibitorMapping.createExhibitorMapping(obj.getAsJsonObject("exhibitor_mapping"));

			room.setExhibitorMapping(exhibitorMapping);
			data.add(room);
		}
		return data;
	}

}
