/*
 * A plain bean of text fields, each with a getter and a setter that store and return the value
 * unchanged. There are no checks or conversions, so any field may be null or any string until it
 * is set. Gson reads and writes the fields by their Java names, not through the accessors, so
 * renaming a field changes the JSON that travels between activities, and both sides must agree.
 * PlacePreferredAdapter reads only the wpslId; the rest is left to its other users.
 */
package com.caltavio.caltavio.models;

/**
 * A parking place as the places table and the sync server hold it: every value is text. Gson carries
 * it between activities under DETAILS_ACT_PLACE_KEY.
 */
public class Place {

    /**
     * This is the key of the place. places_preferred stores it, and isPlacePreferred matches on
     * it. LandingTest compares it to check that a list row and the details screen hold the same
     * place.
     */
    private String wpslId;
    private String store;
    private String address;
    private String address2;
    private String city;
    private String state;
    private String zip;
    private String country;
    private String countryIso;
    /**
     * Latitude kept as text, like lng. Any caller that needs a number has to parse it and deal
     * with a null or non-numeric value itself.
     */
    private String lat;
    private String lng;
    private String desc;
    private String phone;
    private String fax;
    private String url;
    private String email;
    private String hours;
    private String thumbId;
    /**
     * The service fields from here down to tollParking are text too. This class gives no meaning
     * to their values; the code that chooses icons reads them.
     */
    private String parcheggio;
    private String toilet;
    private String bed;
    private String farmacia;
    private String gasoline;
    private String handicap;
    private String telefono;
    private String police;
    private String restaurant;
    private String relax;
    private String market;
    private String uta;
    private String dkw;
    private String citybus;
    private String fontana;
    private String caricoScarico;
    private String checkpoint;
    private String scaricoWc;
    private String routex;
    private String active;
    /**
     * LandingTest expects a place with both tollParking and checkpoint to show the orange icon, so
     * the rule that picks the icon ranks this field above checkpoint.
     */
    private String tollParking;

    /**
     * This returns null for a Place built with the implicit constructor, until setWpslId or Gson
     * fills the field.
     */
    public String getWpslId() {
        return wpslId;
    }

    /**
     * The setter only changes this object. A row already stored in places_preferred keeps the old
     * id, so a starred place whose id changes no longer matches its favourite.
     */
    public void setWpslId(String wpslId) {
        this.wpslId = wpslId;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    /**
     * The value comes back exactly as stored, with no trimming or validation.
     */
    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getThumbId() {
        return thumbId;
    }

    public void setThumbId(String thumbId) {
        this.thumbId = thumbId;
    }

    public String getParcheggio() {
        return parcheggio;
    }

    public void setParcheggio(String parcheggio) {
        this.parcheggio = parcheggio;
    }

    public String getToilet() {
        return toilet;
    }

    public void setToilet(String toilet) {
        this.toilet = toilet;
    }

    public String getBed() {
        return bed;
    }

    public void setBed(String bed) {
        this.bed = bed;
    }

    public String getFarmacia() {
        return farmacia;
    }

    public void setFarmacia(String farmacia) {
        this.farmacia = farmacia;
    }

    public String getGasoline() {
        return gasoline;
    }

    public void setGasoline(String gasoline) {
        this.gasoline = gasoline;
    }

    public String getHandicap() {
        return handicap;
    }

    public void setHandicap(String handicap) {
        this.handicap = handicap;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getPolice() {
        return police;
    }

    public void setPolice(String police) {
        this.police = police;
    }

    public String getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(String restaurant) {
        this.restaurant = restaurant;
    }

    public String getRelax() {
        return relax;
    }

    public void setRelax(String relax) {
        this.relax = relax;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getUta() {
        return uta;
    }

    public void setUta(String uta) {
        this.uta = uta;
    }

    public String getDkw() {
        return dkw;
    }

    public void setDkw(String dkw) {
        this.dkw = dkw;
    }

    public String getCitybus() {
        return citybus;
    }

    public void setCitybus(String citybus) {
        this.citybus = citybus;
    }

    public String getFontana() {
        return fontana;
    }

    public void setFontana(String fontana) {
        this.fontana = fontana;
    }

    public String getCaricoScarico() {
        return caricoScarico;
    }

    public void setCaricoScarico(String caricoScarico) {
        this.caricoScarico = caricoScarico;
    }

    public String getCheckpoint() {
        return checkpoint;
    }

    public void setCheckpoint(String checkpoint) {
        this.checkpoint = checkpoint;
    }

    public String getScaricoWc() {
        return scaricoWc;
    }

    public void setScaricoWc(String scaricoWc) {
        this.scaricoWc = scaricoWc;
    }

    public String getRoutex() {
        return routex;
    }

    public void setRoutex(String routex) {
        this.routex = routex;
    }

    /**
     * This is kept as text like the other fields; nothing here turns it into a boolean.
     */
    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getTollParking() {
        return tollParking;
    }

    public void setTollParking(String tollParking) {
        this.tollParking = tollParking;
    }
}
