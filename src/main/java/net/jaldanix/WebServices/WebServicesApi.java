package net.jaldanix.WebServices;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import net.jaldanix.store.SharedPreferencesCredentialStore;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * One call of the member web service: its name, the member property its request carries, and
 * the reading of its answer.
 */
public class WebServicesApi {
	private Context m_context;
	private String m_strAPIName;

	public WebServicesApi(Context context, String apiName) {
		m_context = context;
		m_strAPIName = apiName;
	}

	public String getAPIName() {
		return m_strAPIName;
	}

	/**
	 * The property "MemberInfo": the stored account, nickname and Google mail, then the given
	 * parameters (null: none).
	 */
	public PropertyInfo setProperty(HashMap<String, String> parameters) {
		SharedPreferencesCredentialStore credentialStore = SharedPreferencesCredentialStore
				.getInstance(PreferenceManager.getDefaultSharedPreferences(m_context));
		SoapObject member = new SoapObject(null, "MemberInfo");
		member.addProperty("account", credentialStore.getAccount());
		member.addProperty("nickName", credentialStore.getNickName());
		member.addProperty("googleMail", credentialStore.getGoogleEmail());
		if (parameters != null)
			for (Map.Entry<String, String> parameter : parameters.entrySet())
				member.addProperty(parameter.getKey(), parameter.getValue());

		PropertyInfo property = new PropertyInfo();
		property.setName("MemberInfo");
		property.setValue(member);
		return property;
	}

	/**
	 * The answer's body holds apiName + "Result", whose errorCode goes into the bundle.
	 */
	public Bundle parseFromSOAP(String apiName, SoapObject result) {
		Bundle bundle = new Bundle();
		SoapObject apiResult = (SoapObject) result.getProperty(apiName + "Result");
		bundle.putString("errorCode", apiResult.getProperty("errorCode").toString());
		return bundle;
	}
}
