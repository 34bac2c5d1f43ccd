package com.zalrera.movies.model.factory.vo;

public class TheatreVO {

	public String id;
	public String name;
	public String phoneNumber;
	public String prettyPhone;
	public PlacemarkVO placemark;
	

	@Override
	public String toString() {
		
		String msg = "id : " + id +
					" - name : " + name +
					" - phoneNumber : " + phoneNumber +
					" - prettyPhone : " + prettyPhone;
		
		return msg;
		
	}
	
	
	
	/**
	 * Requires placemark and its coordinates to be non-null. The returned point is the placemark's
	 * own GeoPointVO, not a copy.
	 */
	public TheatreListVO createLightCopy(){
		
		//Create the TheatreList object with only the fields that are needed for Listview
		TheatreListVO theatreC = new TheatreListVO();
		
		theatreC.id = this.id;
		theatreC.title = this.name;
		theatreC.address = this.placemark.address1;
		theatreC.distance = this.placemark.distance;
		// This is always false here; MovieListingParser sets the real value from DataStore
		// afterwards.
		theatreC.isFavourite = false;
		
		GeoPointVO nodeCoordVO = this.placemark.coordinates;
		//When both latitude and longitude of the placemark coordinates are 0.0,
		//the origin point of the placemark is used instead
		boolean coordinatesAreZero = nodeCoordVO.latitude == 0.0d && nodeCoordVO.longitude == 0.0d;
		if(!coordinatesAreZero){
			
			theatreC.point = nodeCoordVO;
			
		}else{
			
			theatreC.point = this.placemark.origin;
			
		}
		

		
		return theatreC;
		
	}
	
	
}
