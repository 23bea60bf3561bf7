/*
 * Builds a fixed, ordered catalogue of time zone choices for a console page and resolves either of
 * two strings back to a usable value. Each choice pairs a compact offset label with a display
 * description. getAllTimeZones fills a shared static list and a static description-to-zone-id map
 * on its first call, and the private constructor parses each label into millisecond offsets.
 * getTimeZone searches that list by label, while getTZ looks a description up in the map and turns
 * it into a java.util.TimeZone; both build the catalogue themselves when needed, so callers need
 * no set-up call.
 */
package net.rim.wica.ag.console.pages.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Instances come only from getAllTimeZones, because the constructor is private; callers obtain
 * them from the returned list or from getTimeZone.
 */
public class TimeZoneOption implements Serializable
{
	/**
	 * Each description string serves twice: as the text of an option and as the exact key into
	 * _tzMap, so editing one of these texts changes which getTZ calls find a match.
	 */
	private static String International_Date_Line_West = "(GMT-12:00) International Date Line West";
	private static String Midway_Island_Samoa = "(GMT-11:00) Midway Island, Samoa";
	private static String Hawaii = "(GMT-10:00) Hawaii";
	private static String Alaska = "(GMT-09:00) Alaska";
	private static String Pacific_Time_US___Canada = "(GMT-08:00) Pacific Time (US & Canada)";
	private static String Tijuna__Baja_California = "(GMT-08:00) Tijuana, Baja California";
	private static String Arizona = "(GMT-07:00) Arizona";
	private static String Chihuahua__La_Paz__Mazatlan___New = "(GMT-07:00) Chihuahua, La Paz, Mazatlan - New";
	private static String Chihuahua__La_Paz__Mazatlan___Old = "(GMT-07:00) Chihuahua, La Paz, Mazatlan - Old";
	private static String Mountain_Time_US___Canada = "(GMT-07:00) Mountain Time (US & Canada)";
	private static String Central_America = "(GMT-06:00) Central America";
	private static String Central_Time_US___Canada = "(GMT-06:00) Central Time (US & Canada)";
	private static String Guadalajara__Mexico_City__Monterrey___New = "(GMT-06:00) Guadalajara, Mexico City, Monterrey - New";
	private static String Guadalajara__Mexico_City__Monterrey___Old = "(GMT-06:00) Guadalajara, Mexico City, Monterrey - Old";
	private static String Saskatchewan = "(GMT-06:00) Saskatchewan";
	private static String Bogota__Lima__Quito__Rio_Branco = "(GMT-05:00) Bogota, Lima, Quito, Rio Branco";
	private static String Eastern_Time_US___Canada = "(GMT-05:00) Eastern Time (US & Canada)";
	private static String Indiana_East = "(GMT-05:00) Indiana (East)";
	private static String Caracas = "(GMT-04:30) Caracas";
	private static String Atlantic_Time_Canada = "(GMT-04:00) Atlantic Time (Canada)";
	private static String La_Paz = "(GMT-04:00) La Paz";
	private static String Manaus = "(GMT-04:00) Manaus";
	private static String Santiago = "(GMT-04:00) Santiago";
	private static String Newfoundland = "(GMT-03:30) Newfoundland";
	private static String Brasilia = "(GMT-03:00) Brasilia";
	private static String Buenos_Aires__Georgtown = "(GMT-03:00) Buenos Aires, Georgetown";
	private static String Greenland = "(GMT-03:00) Greenland";
	private static String Montevideo = "(GMT-03:00) Montevideo";
	private static String Mid_Atlantic = "(GMT-02:00) Mid-Atlantic";
	private static String Azores = "(GMT-01:00) Azores";
	private static String Cape_Verde_Is = "(GMT-01:00) Cape Verde Is.";
	private static String Casablanka__Monrovia__Reykjavik = "(GMT) Casablanca, Monrovia, Reykjavik";
	private static String Greenwhich_Mean_Time__Dublin__Edinburgh__Lisbon__London = "(GMT) Greenwhich Mean Time : Dublin, Edinburgh, Lisbon, London";
	private static String Amsterdam__Berlin__Bern__Rome__Stockholm__Vienna = "(GMT+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna";
	private static String Belgrade__Bratislava__Budapest__Ljubljana__Prague = "(GMT+01:00) Belgrade, Bratislava, Budapest, Ljubljana, Prague";
	private static String Brussels__Copenhagen__Madrid__Paris = "(GMT+01:00) Brussels, Copenhagen, Madrid, Paris";
	private static String Sarajeva_Skopje__Warsaw__Zagreb = "(GMT+01:00) Sarajevo, Skopje, Warsaw, Zagreb";
	private static String West_Central_Africa = "(GMT+01:00) West Central Africa";
	private static String Amman = "(GMT+02:00) Amman";
	private static String Athens__Bucharest__Istanbul = "(GMT+02:00) Athens, Bucharest, Istanbul";
	private static String Beirut = "(GMT+02:00) Beirut";
	private static String Cario = "(GMT+02:00) Cairo";
	private static String Harare__Pretoria = "(GMT+02:00) Harare, Pretoria";
	private static String Helsinki__Kyiv__Rig__Sofia__Tallin__Vilnius = "(GMT+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius";
	private static String Jerusalem = "(GMT+02:00) Jerusalem";
	private static String Minsk = "(GMT+02:00) Minsk";
	private static String Windhoek = "(GMT+02:00) Windhoek";
	private static String Baghdad = "(GMT+03:00) Baghdad";
	private static String Kuwait__Riyadh = "(GMT+03:00) Kuwait, Riyadh";
	private static String Moscow__St_Petersburg__Volgograd = "(GMT+03:00) Moscow, St. Petersburg, Volgograd";
	private static String Nairobi = "(GMT+03:00) Nairobi";
	private static String Tbilisi = "(GMT+03:00) Tbilisi";
	private static String Tehran = "(GMT+03:30) Tehran";
	private static String Abu_Dhabi__Muscat = "(GMT+04:00) Abu Dhabi, Muscat";
	private static String Baku = "(GMT+04:00) Baku";
	private static String Caucasus_Standard_Time = "(GMT+04:00) Caucasus Standard Time";
	private static String Yerevan = "(GMT+04:00) Yerevan";
	private static String Kabul = "(GMT+04:30) Kabul";
	private static String Ekaterinburg = "(GMT+05:00) Ekaterinburg";
	private static String Islamabad__Karachi__Tashkent = "(GMT+05:00) Islamabad, Karachi, Tashkent";
	private static String Chennai__Kolkata__Mumbai__New_Delhi = "(GMT+05:30) Chennai, Kolkata, Mumbai, New Delhi";
	private static String Sri_Jayawardenepura = "(GMT+05:30) Sri Jayawardenepura";
	private static String Kathmandu = "(GMT+05:45) Kathmandu";
	private static String Almaty__Novosibirsk = "(GMT+06:00) Almaty, Novosibirsk";
	private static String Astana__Dhaka = "(GMT+06:00) Astana, Dhaka";
	private static String Yangon_Rangoon = "(GMT+06:30) Yangon (Rangoon)";
	private static String Bangkok__Hanoi__Jakarta = "(GMT+07:00) Bangkok, Hanoi, Jakarta";
	private static String Krasnoyarsk = "(GMT+07:00) Krasnoyarsk";
	private static String Beijing__Chongping__Hong_Kong__Urmaqi = "(GMT+08:00) Beijing, Chongqing, Hong Kong, Urumqi";
	private static String Irkutsk__Ulaan_Bataar = "(GMT+08:00) Irkutsk, Ulaan Bataar";
	private static String Kuala_Lumpur__Singapore = "(GMT+08:00) Kuala Lumpur, Singapore";
	private static String Perth = "(GMT+08:00) Perth";
	private static String Taipei = "(GMT+08:00) Taipei";
	private static String Osaka__Sapporo__Tokyo = "(GMT+09:00) Osaka, Sapporo, Tokyo";
	private static String Seoul = "(GMT+09:00) Seoul";
	private static String Yakutsk = "(GMT+09:00) Yakutsk";
	private static String Adelaide = "(GMT+09:30) Adelaide";
	private static String Darwin = "(GMT+09:30) Darwin";
	private static String Brisbane = "(GMT+10:00) Brisbane";
	private static String Canberra__Melbourne__Sydney = "(GMT+10:00) Canberra, Melbourne, Sydney";
	private static String Guam__Port_Moresby = "(GMT+10:00) Guam, Port Moresby";
	private static String Hobart = "(GMT+10:00) Hobart";
	private static String Vladivostok = "(GMT+10:00) Vladivostok";
	private static String Magadan__Solomon_Is__New_Caledonia = "(GMT+11:00) Magadan, Solomon Is., New Caledonia";
	private static String Auckland__wellington = "(GMT+12:00) Auckland, Wellington";
	private static String Fiji__Kamchatka__Marshall_Is = "(GMT+12:00) Fiji, Kamchatka, Marshall Is.";
	private static String Nuku_alofa = "(GMT+13:00) Nuku'alofa";

	/**
	 * Offset label such as "+05:30,0"; several options share the same label, so it does not
	 * identify one option on its own.
	 */
	private String _label;
	/**
	 * Display description, which getTZ matches against the _tzMap keys exactly, including case.
	 */
	private String _desc;
	/**
	 * Signed standard offset from GMT, without daylight saving; for example "-03:30" yields
	 * -12600000.
	 */
	private int _rawOffset;  //in milliseconds
	/**
	 * Extra daylight saving offset in whole hours, so every catalogue entry ends up with either 0
	 * or 3600000.
	 */
	private int _dstSavings; //in milliseconds

	public String getLabel() {
		return _label;
	}

	public String getDesc() {
		return _desc;
	}

	/**
	 * Returns 3600000 for labels ending ",1", and 0 for ",0" or when the part after the comma
	 * could not be parsed.
	 */
	public int getDSTSavings() {
		return _dstSavings;
	}

	/**
	 * Half- and quarter-hour zones carry their minutes here, e.g. "+05:45" gives 5 * 3600000 + 45
	 * * 60000 = 20700000.
	 */
	public int getRawOffset() {
		return _rawOffset;
	}

	// label has the form "[+|-]HH:MM,D" where D is the number of DST hours
	private TimeZoneOption(String label, String desc)
	{
		// Both strings are stored as given; a null label, or one without a comma, skips all
		// parsing and leaves both offsets at 0.
		_label = label;
		_desc = desc;
		String str = _label;
		if(str != null) {
			int idx = str.indexOf(",");
			if(idx >=0) {
				// The text after the comma is read as whole hours, so ",1" gives 3600000; a
				// non-numeric value is swallowed, leaves _dstSavings at 0 and does not stop the
				// offset parse below.
				try {
					_dstSavings = 3600000 * Integer.parseInt(str.substring(idx + 1));
				} catch (Exception e) {
				}

				// Drops the daylight part so that only "[+|-]HH:MM" remains for the offset parse.
				str = str.substring(0, idx);

				// A plus sign and anything before it are removed so the hour token is plain
				// digits; a minus sign is kept and makes the parsed hour negative.
				idx = str.indexOf("+");
				if ( idx >= 0 ) {
					str = str.substring(idx + 1);
				}

				// Splits "HH:MM" into an hour token and a minute token; text without a colon
				// yields only the hour, and no minutes are applied.
				StringTokenizer st = new StringTokenizer(str, ":");
				if (st.hasMoreTokens()) {
					try {
						int i = Integer.parseInt(st.nextToken());
						// Hour converted to milliseconds, e.g. "-05" gives -18000000 and "09"
						// gives 32400000.
						_rawOffset = i * 3600000;

							if (st.hasMoreTokens()) {
								i = Integer.parseInt(st.nextToken());

								// Minutes are unsigned, so they push the offset further from zero
								// in the hour's direction. Trace "-04:30": hour -4 gives
								// -14400000, then 30 * 60000 is subtracted to reach -16200000. For
								// "+05:30", 1800000 is added to 18000000, giving 19800000. An hour
								// of 00 takes the subtracting branch, which for "00:00" subtracts
								// 0.
								if (_rawOffset > 0) {
									_rawOffset = _rawOffset + i * 60000;
								} else {
									_rawOffset = _rawOffset - i * 60000;
								}
							}
						} catch (Exception e) {
							// A malformed hour or minute is printed to standard error and not
							// rethrown, so construction still succeeds. A bad hour leaves
							// _rawOffset at 0, while a bad minute leaves the hour-only value.
							e.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * Shared by every caller and empty until getAllTimeZones fills it. Its insertion order,
		 * from -12:00 up to +13:00, is both the order callers receive and the order getTimeZone
		 * searches.
		 */
		private static final List<TimeZoneOption> _timezone = new ArrayList<TimeZoneOption>();

	/**
	 * Filled in the same block as _timezone; several descriptions point at one id, e.g. both
	 * Chihuahua entries map to "America/Chihuahua".
	 */
	private static final Map<String, String> _tzMap = new HashMap<String, String>();

	/**
	 * Returns the shared list itself, so every call yields the same instances in the same order.
	 */
	public static synchronized List<TimeZoneOption> getAllTimeZones ()
	{
		// The size test makes population happen once: the first call fills both the list and the
		// map, and later calls go straight to the return. Nothing here removes entries, so the
		// list stays non-empty afterwards.
		if (_timezone.size() < 1)
		{
			// Labels follow "[+|-]HH:MM,D" with D of 0 or 1; only the descriptions differ between
			// entries, not necessarily the labels.
			_timezone.add(new TimeZoneOption("-12:00,0", International_Date_Line_West));
			_timezone.add(new TimeZoneOption("-11:00,0", Midway_Island_Samoa));
			_timezone.add(new TimeZoneOption("-10:00,0", Hawaii));
			_timezone.add(new TimeZoneOption("-09:00,1", Alaska));
			_timezone.add(new TimeZoneOption("-08:00,1", Pacific_Time_US___Canada));
			_timezone.add(new TimeZoneOption("-08:00,1", Tijuna__Baja_California));
			_timezone.add(new TimeZoneOption("-07:00,0", Arizona));
			_timezone.add(new TimeZoneOption("-07:00,1", Chihuahua__La_Paz__Mazatlan___New));
			_timezone.add(new TimeZoneOption("-07:00,1", Chihuahua__La_Paz__Mazatlan___Old));
			_timezone.add(new TimeZoneOption("-07:00,1", Mountain_Time_US___Canada));
			_timezone.add(new TimeZoneOption("-06:00,0", Central_America));
			_timezone.add(new TimeZoneOption("-06:00,1", Central_Time_US___Canada));
			_timezone.add(new TimeZoneOption("-06:00,1", Guadalajara__Mexico_City__Monterrey___New));
			_timezone.add(new TimeZoneOption("-06:00,1", Guadalajara__Mexico_City__Monterrey___Old));
			_timezone.add(new TimeZoneOption("-06:00,0", Saskatchewan));
			_timezone.add(new TimeZoneOption("-05:00,0", Bogota__Lima__Quito__Rio_Branco));
			_timezone.add(new TimeZoneOption("-05:00,1", Eastern_Time_US___Canada));
			_timezone.add(new TimeZoneOption("-05:00,1", Indiana_East));
			_timezone.add(new TimeZoneOption("-04:30,0", Caracas));
			_timezone.add(new TimeZoneOption("-04:00,1", Atlantic_Time_Canada));
			_timezone.add(new TimeZoneOption("-04:00,0", La_Paz));
			_timezone.add(new TimeZoneOption("-04:00,0", Manaus));
			_timezone.add(new TimeZoneOption("-04:00,1", Santiago));
			_timezone.add(new TimeZoneOption("-03:30,1", Newfoundland));
			_timezone.add(new TimeZoneOption("-03:00,1", Brasilia));
			_timezone.add(new TimeZoneOption("-03:00,0", Buenos_Aires__Georgtown));
			_timezone.add(new TimeZoneOption("-03:00,1", Greenland));
			_timezone.add(new TimeZoneOption("-03:00,1", Montevideo));
			_timezone.add(new TimeZoneOption("-02:00,0", Mid_Atlantic));
			_timezone.add(new TimeZoneOption("-01:00,1", Azores));
			_timezone.add(new TimeZoneOption("-01:00,0", Cape_Verde_Is));
			// The zero-offset labels carry no sign; the constructor still parses hour 00 and
			// minute 00, giving a raw offset of 0.
			_timezone.add(new TimeZoneOption("00:00,0", Casablanka__Monrovia__Reykjavik));
			// Same "00:00" offset as the previous entry, but D of 1, so this option differs from
			// it only in its 3600000 daylight savings.
			_timezone.add(new TimeZoneOption("00:00,1", Greenwhich_Mean_Time__Dublin__Edinburgh__Lisbon__London));
			_timezone.add(new TimeZoneOption("+01:00,1", Amsterdam__Berlin__Bern__Rome__Stockholm__Vienna));
			_timezone.add(new TimeZoneOption("+01:00,1", Belgrade__Bratislava__Budapest__Ljubljana__Prague));
			_timezone.add(new TimeZoneOption("+01:00,1", Brussels__Copenhagen__Madrid__Paris));
			_timezone.add(new TimeZoneOption("+01:00,1", Sarajeva_Skopje__Warsaw__Zagreb));
			_timezone.add(new TimeZoneOption("+01:00,0", West_Central_Africa));
			_timezone.add(new TimeZoneOption("+02:00,1", Amman));
			_timezone.add(new TimeZoneOption("+02:00,1", Athens__Bucharest__Istanbul));
			_timezone.add(new TimeZoneOption("+02:00,1", Beirut));
			_timezone.add(new TimeZoneOption("+02:00,1", Cario));
			_timezone.add(new TimeZoneOption("+02:00,0", Harare__Pretoria));
			_timezone.add(new TimeZoneOption("+02:00,1", Helsinki__Kyiv__Rig__Sofia__Tallin__Vilnius));
			_timezone.add(new TimeZoneOption("+02:00,1", Jerusalem));
			_timezone.add(new TimeZoneOption("+02:00,1", Minsk));
			_timezone.add(new TimeZoneOption("+02:00,1", Windhoek));
			_timezone.add(new TimeZoneOption("+03:00,1", Baghdad));
			_timezone.add(new TimeZoneOption("+03:00,0", Kuwait__Riyadh));
			_timezone.add(new TimeZoneOption("+03:00,1", Moscow__St_Petersburg__Volgograd));
			_timezone.add(new TimeZoneOption("+03:00,0", Nairobi));
			_timezone.add(new TimeZoneOption("+03:00,0", Tbilisi));
			_timezone.add(new TimeZoneOption("+03:30,1", Tehran));
			_timezone.add(new TimeZoneOption("+04:00,0", Abu_Dhabi__Muscat));
			_timezone.add(new TimeZoneOption("+04:00,1", Baku));
			_timezone.add(new TimeZoneOption("+04:00,0", Caucasus_Standard_Time));
			_timezone.add(new TimeZoneOption("+04:00,1", Yerevan));
			// One of the positive half-hour entries: 4 hours plus 30 minutes gives 16200000.
			_timezone.add(new TimeZoneOption("+04:30,0", Kabul));
			_timezone.add(new TimeZoneOption("+05:00,1", Ekaterinburg));
			_timezone.add(new TimeZoneOption("+05:00,0", Islamabad__Karachi__Tashkent));
			_timezone.add(new TimeZoneOption("+05:30,0", Chennai__Kolkata__Mumbai__New_Delhi));
			_timezone.add(new TimeZoneOption("+05:30,0", Sri_Jayawardenepura));
			_timezone.add(new TimeZoneOption("+05:45,0", Kathmandu));
			_timezone.add(new TimeZoneOption("+06:00,1", Almaty__Novosibirsk));
			_timezone.add(new TimeZoneOption("+06:00,0", Astana__Dhaka));
			_timezone.add(new TimeZoneOption("+06:30,1", Yangon_Rangoon));
			_timezone.add(new TimeZoneOption("+07:00,0", Bangkok__Hanoi__Jakarta));
			_timezone.add(new TimeZoneOption("+07:00,1", Krasnoyarsk));
			_timezone.add(new TimeZoneOption("+08:00,0", Beijing__Chongping__Hong_Kong__Urmaqi));
			_timezone.add(new TimeZoneOption("+08:00,1", Irkutsk__Ulaan_Bataar));
			_timezone.add(new TimeZoneOption("+08:00,0", Kuala_Lumpur__Singapore));
			_timezone.add(new TimeZoneOption("+08:00,0", Perth));
			_timezone.add(new TimeZoneOption("+08:00,0", Taipei));
			_timezone.add(new TimeZoneOption("+09:00,0", Osaka__Sapporo__Tokyo));
			_timezone.add(new TimeZoneOption("+09:00,0", Seoul));
			_timezone.add(new TimeZoneOption("+09:00,1", Yakutsk));
			_timezone.add(new TimeZoneOption("+09:30,1", Adelaide));
			_timezone.add(new TimeZoneOption("+09:30,0", Darwin));
			_timezone.add(new TimeZoneOption("+10:00,0", Brisbane));
			_timezone.add(new TimeZoneOption("+10:00,1", Canberra__Melbourne__Sydney));
			_timezone.add(new TimeZoneOption("+10:00,0", Guam__Port_Moresby));
			_timezone.add(new TimeZoneOption("+10:00,1", Hobart));
			_timezone.add(new TimeZoneOption("+10:00,1", Vladivostok));
			_timezone.add(new TimeZoneOption("+11:00,0", Magadan__Solomon_Is__New_Caledonia));
			_timezone.add(new TimeZoneOption("+12:00,1", Auckland__wellington));
			_timezone.add(new TimeZoneOption("+12:00,0", Fiji__Kamchatka__Marshall_Is));
			// Last and easternmost entry; hour 13 gives 46800000, the largest raw offset in the
			// catalogue.
			_timezone.add(new TimeZoneOption("+13:00,0", Nuku_alofa));

			// Maps each description to a Java TimeZone id
			_tzMap.put(International_Date_Line_West, "Etc/GMT+12");
			_tzMap.put(Midway_Island_Samoa, "Pacific/Apia");
			_tzMap.put(Hawaii, "Pacific/Honolulu");
			_tzMap.put(Alaska, "America/Anchorage");
			_tzMap.put(Pacific_Time_US___Canada, "America/Los_Angeles");
			_tzMap.put(Tijuna__Baja_California, "America/Tijuana");
			_tzMap.put(Arizona, "America/Phoenix");
			_tzMap.put(Chihuahua__La_Paz__Mazatlan___New, "America/Chihuahua");
			_tzMap.put(Chihuahua__La_Paz__Mazatlan___Old, "America/Chihuahua");
			_tzMap.put(Mountain_Time_US___Canada, "America/Denver");
			_tzMap.put(Central_America, "America/Regina");
			_tzMap.put(Central_Time_US___Canada, "America/Chicago");
			_tzMap.put(Guadalajara__Mexico_City__Monterrey___New, "America/Mexico_City");
			_tzMap.put(Guadalajara__Mexico_City__Monterrey___Old, "America/Mexico_City");
			_tzMap.put(Saskatchewan, "America/Regina");
			_tzMap.put(Bogota__Lima__Quito__Rio_Branco, "America/Bogota");
			_tzMap.put(Eastern_Time_US___Canada, "America/New_York");
			_tzMap.put(Indiana_East, "America/Indianapolis");
			_tzMap.put(Caracas, "America/Caracas");
			_tzMap.put(Atlantic_Time_Canada, "America/Halifax");
			_tzMap.put(La_Paz, "America/La_Paz");
			_tzMap.put(Manaus, "America/Manaus");
			_tzMap.put(Santiago, "America/Santiago");
			_tzMap.put(Newfoundland, "America/St_Johns");
			_tzMap.put(Brasilia, "America/Sao_Paulo");
			_tzMap.put(Buenos_Aires__Georgtown, "America/Guyana");
			_tzMap.put(Greenland, "America/Godthab");
			_tzMap.put(Montevideo, "America/Montevideo");
			_tzMap.put(Mid_Atlantic, "Atlantic/South_Georgia");
			_tzMap.put(Azores, "Atlantic/Azores");
			_tzMap.put(Cape_Verde_Is, "Atlantic/Cape_Verde");
			// "GMT" has no daylight rules, unlike Europe/London on the next line, matching the 0
			// and 1 digits of their labels.
			_tzMap.put(Casablanka__Monrovia__Reykjavik, "GMT");
			_tzMap.put(Greenwhich_Mean_Time__Dublin__Edinburgh__Lisbon__London, "Europe/London");
			_tzMap.put(Amsterdam__Berlin__Bern__Rome__Stockholm__Vienna, "Europe/Berlin");
			_tzMap.put(Belgrade__Bratislava__Budapest__Ljubljana__Prague, "Europe/Belgrade");
			_tzMap.put(Brussels__Copenhagen__Madrid__Paris, "Europe/Paris");
			_tzMap.put(Sarajeva_Skopje__Warsaw__Zagreb, "Europe/Sarajevo");
			_tzMap.put(West_Central_Africa, "Africa/Luanda");
			_tzMap.put(Amman, "Asia/Amman");
			_tzMap.put(Athens__Bucharest__Istanbul, "Europe/Athens");
			_tzMap.put(Beirut, "Asia/Beirut");
			_tzMap.put(Cario, "Africa/Cairo");
			_tzMap.put(Harare__Pretoria, "Africa/Harare");
			_tzMap.put(Helsinki__Kyiv__Rig__Sofia__Tallin__Vilnius, "Europe/Helsinki");
			_tzMap.put(Jerusalem, "Asia/Jerusalem");
			_tzMap.put(Minsk, "Europe/Minsk");
			_tzMap.put(Windhoek, "Africa/Windhoek");
			_tzMap.put(Baghdad, "Asia/Baghdad");
			_tzMap.put(Kuwait__Riyadh, "Asia/Riyadh");
			_tzMap.put(Moscow__St_Petersburg__Volgograd, "Europe/Moscow");
			_tzMap.put(Nairobi, "Africa/Nairobi");
			_tzMap.put(Tbilisi, "Asia/Tbilisi");
			_tzMap.put(Tehran, "Asia/Tehran");
			_tzMap.put(Abu_Dhabi__Muscat, "Asia/Muscat");
			_tzMap.put(Baku, "Asia/Baku");
			// A custom "GMT+04:00" id, which TimeZone.getTimeZone reads as a fixed four-hour
			// offset with no daylight saving.
			_tzMap.put(Caucasus_Standard_Time, "GMT+04:00");
			_tzMap.put(Yerevan, "Asia/Yerevan");
			_tzMap.put(Kabul, "Asia/Kabul");
			_tzMap.put(Ekaterinburg, "Asia/Yekaterinburg");
			_tzMap.put(Islamabad__Karachi__Tashkent, "Asia/Tashkent");
			_tzMap.put(Chennai__Kolkata__Mumbai__New_Delhi, "Asia/Calcutta");
			_tzMap.put(Sri_Jayawardenepura, "Asia/Colombo");
			_tzMap.put(Kathmandu, "Asia/Kathmandu");
			_tzMap.put(Almaty__Novosibirsk, "Asia/Novosibirsk");
			_tzMap.put(Astana__Dhaka, "Asia/Dhaka");
			_tzMap.put(Yangon_Rangoon, "Asia/Rangoon");
			_tzMap.put(Bangkok__Hanoi__Jakarta, "Asia/Bangkok");
			_tzMap.put(Krasnoyarsk, "Asia/Krasnoyarsk");
			_tzMap.put(Beijing__Chongping__Hong_Kong__Urmaqi, "Asia/Shanghai");
			_tzMap.put(Irkutsk__Ulaan_Bataar, "Asia/Ulaanbaatar");
			_tzMap.put(Kuala_Lumpur__Singapore, "Asia/Singapore");
			_tzMap.put(Perth, "Australia/Perth");
			_tzMap.put(Taipei, "Asia/Taipei");
			_tzMap.put(Osaka__Sapporo__Tokyo, "Asia/Tokyo");
			_tzMap.put(Seoul, "Asia/Seoul");
			_tzMap.put(Yakutsk, "Asia/Yakutsk");
			_tzMap.put(Adelaide, "Australia/Adelaide");
			_tzMap.put(Darwin, "Australia/Darwin");
			_tzMap.put(Brisbane, "Australia/Brisbane");
			_tzMap.put(Canberra__Melbourne__Sydney, "Australia/Sydney");
			_tzMap.put(Guam__Port_Moresby, "Pacific/Guam");
			_tzMap.put(Hobart, "Australia/Hobart");
			_tzMap.put(Vladivostok, "Asia/Vladivostok");
			_tzMap.put(Magadan__Solomon_Is__New_Caledonia, "Pacific/Guadalcanal");
			_tzMap.put(Auckland__wellington, "Pacific/Auckland");
			_tzMap.put(Fiji__Kamchatka__Marshall_Is, "Pacific/Fiji");
			_tzMap.put(Nuku_alofa, "Pacific/Tongatapu");
		}
		// Returned after the fill block, so every caller, including both lookups below, gets the
		// populated list.
		return _timezone;
	}

	/**
	 * Linear scan in list order with a case-insensitive label comparison, and the first match wins
	 * because labels repeat. For "-08:00,1" it returns the Pacific Time option and never the
	 * Tijuana one that shares that label. A null argument returns null before the catalogue is
	 * built, and an unmatched label also gives null.
	 */
	public static TimeZoneOption getTimeZone(String tzStr) {
		if (tzStr == null) {
			return null;
		}
		// Going through getAllTimeZones instead of reading _timezone directly makes sure the list
		// exists before the scan.
		Iterator<TimeZoneOption> itr = getAllTimeZones().iterator();
		while(itr.hasNext()) {
			TimeZoneOption tz = itr.next();
			// getLabel is never null for catalogue entries, since every constructor call passes a
			// literal label.
			if (tz.getLabel().equalsIgnoreCase(tzStr)){
				return tz;
			}
		}

		return null;
	}

	/**
	 * Resolves by description, the getDesc text, not by label; a label string passed here has no
	 * map entry and falls through to the default zone.
	 */
	public static TimeZone getTZ(String tzDesc) {
		if (tzDesc == null) {
			return null;
		}

		// the map is filled lazily together with the option list
		getAllTimeZones();
		// The key must equal the whole description text exactly; a label such as "+01:00,1", or a
		// description in different case, finds nothing.
		String str = _tzMap.get(tzDesc);
		TimeZone tz = null;
		if(str != null) {
			// TimeZone.getTimeZone returns GMT instead of null for an id it does not recognise, so
			// the null branch below is reached only when the description had no map entry.
			tz = TimeZone.getTimeZone(str);
		}
		if(tz == null) {
			// Unknown descriptions fall back to the JVM default zone, so callers receive null only
			// when they pass a null argument.
			tz = TimeZone.getDefault();
		}

		return tz;
	}
}
