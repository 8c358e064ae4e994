/*
 * Holds a ticket search request and fills its two derived fields. setupMarker and setupSignature
 * must be called before the object is serialized, or marker and signature go out null; both read
 * the install's preferences through the Context. @Expose takes effect only with a Gson built with
 * excludeFieldsWithoutExposeAnnotation, which then also leaves the Context out.
 */
package ru.cyvatix.core.search.params;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ru.cyvatix.core.identification.UserIdentificationPrefs;
import ru.cyvatix.core.utils.CoreDefined;

/**
 * What the app asks the search for. Only the @Expose fields are sent; returnDate is empty for a one
 * way trip.
 */
public class SearchParams {
	private final Context context;
	@Expose
	private String origin;
	@Expose
	private String destination;
	@Expose
	@SerializedName("depart_date")
	private String departDate;
	@Expose
	@SerializedName("return_date")
	private String returnDate;
	@Expose
	private int adults;
	@Expose
	private int children;
	@Expose
	private int infants;
	@Expose
	@SerializedName("trip_class")
	private String tripClass;
	@Expose
	private String marker;
	@Expose
	private String signature;

	public SearchParams(Context context, String origin, String destination, String departDate, String returnDate,
	                    int adults, int children, int infants, String tripClass) {
		this.context = context;
		this.origin = origin;
		this.destination = destination;
		this.departDate = departDate;
		this.returnDate = returnDate;
		this.adults = adults;
		this.children = children;
		this.infants = infants;
		this.tripClass = tripClass;
	}

	public Context getContext() {
		return context;
	}

	public String getMarker() {
		return marker;
	}

	/**
	 * The marker presaved for this install, else the default one.
	 */
	public void setupMarker() {
		UserIdentificationPrefs prefs = new UserIdentificationPrefs(context);
		// An empty saved marker counts as none, so the default marker is used.
		marker = prefs.hasPresavedMarker() ? prefs.getMarker() : CoreDefined.DEFAULT_MARKER;
	}

	/**
	 * MD5 hex of the install token followed by the request's values, all joined by ':'.
	 */
	public void setupSignature() {
		// Example: token T, origin MOW, destination LED, depart D, return R, 1 adult, no children
		// or infants and class Y give T:MOW:LED:D:R:1:0:0:Y. A one way search with an empty return
		// gives T:MOW:LED:D::1:0:0:Y. A field changed after this call leaves the signature stale.
		String source = new UserIdentificationPrefs(context).getToken() + ":" + origin + ":" + destination + ":"
				+ departDate + ":" + returnDate + ":" + adults + ":" + children + ":" + infants + ":" + tripClass;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
			// %032x pads with leading zeros, so the hex is always 32 characters, even when the
			// digest starts with zero bytes.
			signature = String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// MD5 and UTF-8 are required on every Java platform, so this only satisfies the
			// checked exceptions.
			throw new IllegalStateException(e);
		}
	}
}
