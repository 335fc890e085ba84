/*
 * Serves recipient-related data requests for the rest of the app. It covers server searches for
 * recipients and brands, document types for a destination, building a draft job from recipient and
 * document details, and stored recent recipients. `execute` reads the request's type, casts the
 * request to the matching concrete class and calls one private method, which returns an
 * `MMDataResult`. The server-backed methods either fetch a URL through `MMFormHttpManager` or,
 * when `MMPrefs.BUILD_STATE` is `MMType.LOCAL`, read a bundled JSON file with a status of 200.
 * They then parse the body into a typed `GenericServerResonse`. The database-backed methods go
 * through `MMDbService`, and the job builder also writes the full document-type list into static
 * fields on `SplashActivity`.
 */
package com.cymelia.courier.builder;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.api.data.MMIDataRequestType;
import com.prilero.androidshared.api.http.MMHttpResult;
import com.prilero.androidshared.builder.MMJsonBuilder;
import com.prilero.androidshared.builder.MMTypeBuilder;
import com.prilero.androidshared.db.MMDbService;
import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.courier.activity.SplashActivity;
import com.cymelia.courier.api.data.request.xerox.DocumentTypeRequest;
import com.cymelia.courier.api.data.request.xerox.RecentRecipientRequest;
import com.cymelia.courier.api.data.request.xerox.RecipientDocumentDetailsRequest;
import com.cymelia.courier.api.data.request.xerox.RecipientRequest;
import com.cymelia.courier.api.data.request.xerox.XeroxUserGetRequest;
import com.cymelia.courier.manager.MMFormHttpManager;
import com.cymelia.courier.model.server.GenericServerResonse;
import com.cymelia.courier.model.server.RecipientDocumentDetailsResult;
import com.cymelia.courier.model.server.SingleBrandSearchResult;
import com.cymelia.courier.model.server.SingleDocumentTypeResult;
import com.cymelia.courier.model.server.SingleSearchResult;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.RecentRecipient;
import com.cymelia.courier.model.xerox.XeroxUser;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.utils.MMType;
import com.cymelia.courier.utils.XeroxRecentRecipientComparatorUtils;
import com.cymelia.whitelabel.framework.StyleManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Every call runs synchronously on the caller's thread, and each method creates its own HTTP
 * manager and database service, so calls share no instance state.
 */
public class RecipientBuilder extends MMAbstractBuilder {

	/// <summary>
	/// Encapsulates the various types of Recipient requests
	/// </summary>
	public enum WebRequestTypeRecipient implements MMIDataRequestType {
		/**
		 * `GetLocalRecipients` and `GetRecentRecipient` are routed to the same method in
		 * `execute`, so the two values give identical results.
		 */
		GetRecipientAndDocumentDetails, GetBrandSearchResults, GetBrandSearchWithoutShortNameResults, GetRecipientSearchResults, GetRecipientDocTypes,
		GetLocalRecipients, GetRecentRecipient, SaveLocalRecipient, GetRecipientWithValue, DeleteRecentRecipient, GetAllRecipients
	}

	// fetches recipient and first document details and saves them in a new job
	private MMDataResult<Job> getRecipientAndDocumentDetails(RecipientDocumentDetailsRequest webRequest) {

		// The new job gets a random UUID as its id and starts as a draft. Its recipient id is
		// taken from the request here and is replaced by the server's id later, if the response
		// parses.
		MMDataResult<Job> result = new MMDataResult<Job>();
		int initialDocPositionInt = 0;
		Job job = new Job();
		job.id = String.format("%s", UUID.randomUUID().toString());
		job.status = Job.DRAFT;
		job.recipient.id = webRequest.recipientServerInternalId;

		// Makes sure index 0 of the document list exists, because the rest of the method reads and
		// writes only the first document.
		if( job.documentList == null || (job.documentList != null && job.documentList.size() == 0) ) {
			job.documentList = new ArrayList<Document>();
			job.documentList.add(new Document());
		}

		// This requires `documentServerInternalId` to have at least one entry, or an
		// `ArrayIndexOutOfBoundsException` is thrown. The value is replaced by the server's
		// document-type id if the response parses.
		job.documentList.get(initialDocPositionInt).typeID = webRequest.documentServerInternalId[initialDocPositionInt];
		job.recipient.shortClientName = webRequest.short_name;

		MMHttpResult response = null;
		// Joins every requested document-type id into one comma-separated query value, putting no
		// comma after the last one. For example, ids 3, 7 and 9 give "3,7,9" and a single id 4
		// gives "4".
		if(MMPrefs.BUILD_STATE != MMType.LOCAL){
			String docTypeIds = "";
			for (int i = 0; i < webRequest.documentServerInternalId.length; i++) {
				if (i == webRequest.documentServerInternalId.length - 1) {
					docTypeIds += webRequest.documentServerInternalId[i];
				} else {
					docTypeIds += (webRequest.documentServerInternalId[i] + ",");
				}
			}
			MMFormHttpManager manager = new MMFormHttpManager();
			response = manager.getString(
					MMURLBuilder.getRecipientDocumentDetailsUrl(webRequest.short_name,
							webRequest.recipientServerInternalId, docTypeIds));
		} else {
			response =  new MMHttpResult();
			// The local build skips the network and fakes a success status, so the rest of the
			// method follows the same path as a real 200 response.
			response.result = getJsonForFilename("local_server_test_data/recipient_document_response.json");
			response.statusCode = 200;
		}


		GenericServerResonse<RecipientDocumentDetailsResult> searchResponse = null;
		// Both branches parse into the same `GenericServerResonse<RecipientDocumentDetailsResult>`
		// type, so the number of requested ids does not change how the body is read.
		if(webRequest.documentServerInternalId.length ==1){
			// The empty anonymous subclass keeps the full generic type argument in its superclass
			// signature, so the parameterized type survives erasure and can be read at runtime.
			Type returnType = new MMTypeBuilder<GenericServerResonse<RecipientDocumentDetailsResult>>() {}.getType();
			searchResponse = new MMJsonBuilder().getEntityForJson(
					response.result, returnType);
		}else{
			Type returnType = new MMTypeBuilder<GenericServerResonse<RecipientDocumentDetailsResult>>() {}.getType();
			searchResponse = new MMJsonBuilder().getEntityForJson(
					response.result, returnType);
		}

		// save recipient and first document data into the current job object
		if (searchResponse != null) {
			// When parsing gives null, none of this runs. The job then comes back with only the
			// request values set, and it is not saved to the database.
			List<SingleDocumentTypeResult> document_type_list = searchResponse.result.document_type;
			job.recipient.friendlyName1 = searchResponse.result.recipient.friendly_name_1;
			job.recipient.friendlyName2 = searchResponse.result.recipient.friendly_name_2;
			job.recipient.confirmationEmail = searchResponse.result.recipient.confirmation_email;
			job.recipient.confirmationPhone = searchResponse.result.recipient.confirmation_phone_number;
			job.recipient.confirmationSupportText = searchResponse.result.recipient.support_text;
			job.recipient.confirmationURL = searchResponse.result.recipient.confirmation_url;
			job.recipient.isWhiteList = searchResponse.result.recipient.is_whitelist;
			job.recipient.deletesentitem = searchResponse.result.recipient.deletesentitem;
			if(job.recipient.isWhiteList) {
				job.recipient.whiteListEmail = searchResponse.result.recipient.whitelist_email;
			}
			// The server's recipient id replaces the one copied from the request at the start.
			job.recipient.id = searchResponse.result.recipient.id; 

			// Additional info supplied by the caller wins. Only when there is none, or the first
			// entry is empty, does the first document type's info text become the help text
			// instead.
			if (webRequest.additionalInfo != null && !webRequest.additionalInfo[initialDocPositionInt].isEmpty()) {
				job.documentList.get(initialDocPositionInt).additional_info = webRequest.additionalInfo[initialDocPositionInt];
			} else {
				job.documentList.get(initialDocPositionInt).additionalInfoHelpText = document_type_list
						.get(initialDocPositionInt).info;
			}

			// `Boolean.parseBoolean` gives true only for "true" in any letter case, so a missing
			// or differently spelled server value becomes false.
			job.documentList.get(initialDocPositionInt).color = Boolean
					.parseBoolean(document_type_list.get(initialDocPositionInt).is_color);
			job.documentList.get(initialDocPositionInt).id = document_type_list
					.get(initialDocPositionInt).id;
			// The first document's `id` and `typeID` both end up as the server's document-type id.
			job.documentList.get(initialDocPositionInt).typeID = document_type_list
					.get(initialDocPositionInt).id;
			job.documentList.get(initialDocPositionInt).typeName = document_type_list
					.get(initialDocPositionInt).name;
			job.documentList.get(initialDocPositionInt).isAdditionalInfoOptional = Boolean
					.parseBoolean(document_type_list.get(initialDocPositionInt).is_additional_info_optional);
			job.documentList.get(initialDocPositionInt).isAdditionalInfoRequired = Boolean
					.parseBoolean(document_type_list.get(initialDocPositionInt).has_additional_info);
			job.documentList.get(initialDocPositionInt).description = document_type_list
					.get(initialDocPositionInt).description;

			//keep all the document types for the pending auto launch
			SplashActivity.auto_launch_pending_document_list = document_type_list;
			//conditionalize this cause additional info can be null
			if(webRequest.additionalInfo!=null) {
				// The list gets one entry for each document type the server returned, taken from
				// the request's `additionalInfo` at the same position. The request array therefore
				// needs at least as many entries as there are returned types. When
				// `additionalInfo` is null, whatever list an earlier call stored in this static
				// field is left in place.
				SplashActivity.auto_launch_pending_document_additional_info_list = new ArrayList<String>();
				for (int i = 0; i < document_type_list.size(); i++) {
					SplashActivity.auto_launch_pending_document_additional_info_list.add(webRequest.additionalInfo[i]);
				}
			}

			// Assigning the current user to the Job
			job.setXeroxUser( getXeroxUser() );
			// This needs `getXeroxUser` to return a user, because its `id` is read straight away.
			job.xeroxUserId = job.getXeroxUser().id;
			//Save the job to db
			MMDbService db = new MMDbService();
			// The job is stored only after the recipient, the first document and the user have all
			// been filled in, so the saved row holds the complete draft.
			db.Save(job);
		}

		result.theData = job;
		// The HTTP status is passed through even when parsing failed, so callers must check both
		// the data and the status code.
		result.statusCode = response.statusCode;
		return result;
	}

	//Get Currently logged in user
	private XeroxUser getXeroxUser() {

		// Fetches the current user by routing a request through `XeroxUserBuilder`'s own
		// `execute`, so the lookup runs synchronously inside this call.
		XeroxUserGetRequest userRequest = new XeroxUserGetRequest();
		userRequest.requestDelegate = new XeroxUserBuilder();
		userRequest.requestType = XeroxUserBuilder.MMRequestTypeXeroxUser.GetXeroxUser;

		MMDataResult<XeroxUser> result = userRequest.requestDelegate.execute(userRequest);
		return result.theData;
	}

	//Get List of recipients
	private MMDataResult<GenericServerResonse<List<SingleSearchResult>>> getRecipients(
			RecipientRequest webRequest) {
		MMDataResult<GenericServerResonse<List<SingleSearchResult>>> result = new MMDataResult<GenericServerResonse<List<SingleSearchResult>>>();

		MMHttpResult response = null;
		// The local build reads bundled JSON and reports 200 instead of calling the search URL.
		if(MMPrefs.BUILD_STATE == MMType.LOCAL){
			response =  new MMHttpResult();
			response.result = getJsonForFilename("local_server_test_data/recipient_response.json");
			response.statusCode = 200;
		} else {
			MMLogger.logInfo("xerox", "recipient_response :::StyleManager.getShared().clientName::"+ StyleManager.getShared().clientName);
			MMFormHttpManager manager = new MMFormHttpManager();
			// The URL is built from the search term and client name carried on the request. The
			// log line above prints `StyleManager`'s client name, which can differ from the one
			// used here.
			response = manager.getString(MMURLBuilder.getSearchUrl(
					webRequest.searchTerm, webRequest.clientName));
		}

		Type returnType = new MMTypeBuilder<GenericServerResonse<List<SingleSearchResult>>>() {}.getType();
		GenericServerResonse<List<SingleSearchResult>> searchResponse = new MMJsonBuilder().getEntityForJson(
				response.result, returnType);

		result.theData = searchResponse;
		// Unlike the database-backed methods, this sets no `successful` flag, so the outcome is
		// judged from `statusCode` and `theData`.
		result.statusCode = response.statusCode;

		return result;

	}

	//Get all the recipient
	private MMDataResult<GenericServerResonse<List<SingleSearchResult>>> getAllRecipients(
			RecipientRequest webRequest) {
		MMDataResult<GenericServerResonse<List<SingleSearchResult>>> result = new MMDataResult<GenericServerResonse<List<SingleSearchResult>>>();
		MMHttpResult response;
		MMLogger.logInfo("xerox", "recipient_response :::StyleManager.getShared().clientName::"+ StyleManager.getShared().clientName);
		MMFormHttpManager manager = new MMFormHttpManager();
		// This has no local-build branch, so it always goes to the network, whatever `BUILD_STATE`
		// is.
		response = manager.getString(MMURLBuilder.getAllDestinationsUrl(webRequest.clientName));
		Type returnType = new MMTypeBuilder<GenericServerResonse<List<SingleSearchResult>>>() {}.getType();
		GenericServerResonse<List<SingleSearchResult>> searchResponse = new MMJsonBuilder().getEntityForJson(
				response.result, returnType);

		result.theData = searchResponse;
		result.statusCode = response.statusCode;

		return result;

	}

	//Get List of brands
	private MMDataResult<GenericServerResonse<List<SingleBrandSearchResult>>> getBrands(
			RecipientRequest webRequest) {
		MMDataResult<GenericServerResonse<List<SingleBrandSearchResult>>> result = new MMDataResult<GenericServerResonse<List<SingleBrandSearchResult>>>();
		MMHttpResult response = null;
		if(MMPrefs.BUILD_STATE == MMType.LOCAL){
			response =  new MMHttpResult();
			response.result = getJsonForFilename("local_server_test_data/brand_response.json");
			response.statusCode = 200;
		} else {
			MMLogger.logInfo("xerox", "Reciepient Builder --searchTerm:: " +webRequest.searchTerm+"StyleManager.getShared().determineScreenDensity:" +StyleManager.getShared().determineScreenDensity);
			MMFormHttpManager manager = new MMFormHttpManager();
			// The brand search sends the screen density from `StyleManager` along with the term.
			response = manager.getString(MMURLBuilder.getSearchBrandUrl(
					webRequest.searchTerm, StyleManager.getShared().determineScreenDensity));
		}

		Type returnType = new MMTypeBuilder<GenericServerResonse<List<SingleBrandSearchResult>>>() {}.getType();
		GenericServerResonse<List<SingleBrandSearchResult>> searchResponse = new MMJsonBuilder().getEntityForJson(
				response.result, returnType);

		result.theData = searchResponse;
		MMLogger.logInfo("xerox", "Reciepient Builder --searchResponse " +searchResponse);
		result.statusCode = response.statusCode;
		MMLogger.logInfo("xerox", "Reciepient Builder --result.statusCode " +result.statusCode);
		return result;

	}


	//Get List of brands
	private MMDataResult<GenericServerResonse<List<SingleBrandSearchResult>>> getBrandsWithoutShortName(
			RecipientRequest webRequest) {
		MMDataResult<GenericServerResonse<List<SingleBrandSearchResult>>> result = new MMDataResult<GenericServerResonse<List<SingleBrandSearchResult>>>();
		MMHttpResult response;
		MMLogger.logInfo("xerox", "Reciepient Builder --searchTerm:: " +webRequest.searchTerm+"StyleManager.getShared().determineScreenDensity:" +StyleManager.getShared().determineScreenDensity);
		MMFormHttpManager manager = new MMFormHttpManager();
		// Like `getAllRecipients`, this always uses the network and has no local-build branch.
		response = manager.getString(MMURLBuilder.getSearchBrandWithoutShortNameUrl(
				webRequest.searchTerm, StyleManager.getShared().determineScreenDensity));
		Type returnType = new MMTypeBuilder<GenericServerResonse<List<SingleBrandSearchResult>>>() {}.getType();
		GenericServerResonse<List<SingleBrandSearchResult>> searchResponse = new MMJsonBuilder().getEntityForJson(
				response.result, returnType);

		result.theData = searchResponse;
		MMLogger.logInfo("xerox", "Reciepient Builder --searchResponse " +searchResponse);
		result.statusCode = response.statusCode;
		MMLogger.logInfo("xerox", "Reciepient Builder --result.statusCode " +result.statusCode);
		return result;

	}
	//Get Document Types for a recipient
	private MMDataResult<GenericServerResonse<List<SingleDocumentTypeResult>>> getDocumentTypesForRecipient(
			DocumentTypeRequest webRequest) {
		MMDataResult<GenericServerResonse<List<SingleDocumentTypeResult>>> result = new MMDataResult<GenericServerResonse<List<SingleDocumentTypeResult>>>();

		// `String.format` with no arguments returns the URL unchanged only as long as it holds no
		// % format specifiers.
		String URL = String.format(
				MMURLBuilder.getDocumentTypeUrl(webRequest.destinationId));

		MMHttpResult response = null;

		if(MMPrefs.BUILD_STATE == MMType.LOCAL){
			response =  new MMHttpResult();
			response.result = getJsonForFilename("local_server_test_data/document_response.json");
			response.statusCode = 200;
		} else {
			MMFormHttpManager manager = new MMFormHttpManager();
			response = manager.getString(URL);
		}


		Type returnType = new MMTypeBuilder<GenericServerResonse<List<SingleDocumentTypeResult>>>() {}.getType();
		GenericServerResonse<List<SingleDocumentTypeResult>> serverResponse = new MMJsonBuilder().getEntityForJson(
				response.result, returnType);
		result.theData = serverResponse;
		result.statusCode = response.statusCode;
		return result;
	}

	//Get recent recipients from the database
	private MMDataResult<List<RecentRecipient>> getLocalRecipients(
			RecipientRequest webRequest) {

		MMDataResult<List<RecentRecipient>> result = new MMDataResult<List<RecentRecipient>>();

		//Get instance of MMDbService
		MMDbService dbService = new MMDbService();
		// This is marked successful before the read, so the result reports success even when the
		// table is empty, and `theData` is then an empty list.
		result.successful =true;
		// Copying into a new `ArrayList` gives `Collections.sort` a mutable list, whatever list
		// type `MMDbService.Get` returns.
		ArrayList<RecentRecipient> recentRecipient = new ArrayList<RecentRecipient>();
		//get data from DB
		recentRecipient.addAll(dbService.Get(RecentRecipient.class));
		//sort only when there is more than one recipient
		if(recentRecipient.size() >= 2)
			Collections.sort(recentRecipient, new XeroxRecentRecipientComparatorUtils());
		// With two or more entries the order comes from `XeroxRecentRecipientComparatorUtils`.
		// With zero or one, it is the order the database returned.
		result.theData = recentRecipient;

		return result;

	}

	//Saves recipients to database
	private MMDataResult<RecentRecipient> saveLocalRecipient(RecentRecipientRequest webRequest){

		//Get instance of MMDbService
		MMDbService db = new MMDbService();

		//Save recipient to DB
		db.Save(webRequest.recentRecipient);

		// The returned result is empty and has default fields. The saved recipient is not passed
		// back.
		return new MMDataResult<RecentRecipient>();
	}

	//Get Recipient for a particular Id
	private MMDataResult<RecentRecipient> getRecipientWithValue(RecentRecipientRequest webRequest){
		MMDataResult<RecentRecipient> result = new MMDataResult<RecentRecipient>();

		//Get instance of MMDbService
		MMDbService dbService = new MMDbService();

		//This service is successful
		result.successful = true;

		//get Data when calling for a particular recipient
		result.theData = dbService.GetById(RecentRecipient.class, "id", webRequest.recentRecipient.id);
		return result;
	}

	//Delete recent recipients
	private MMDataResult<RecentRecipient> deleteRecentRecipientFromDB(RecentRecipientRequest webRequest){
		//Get instance of MMDbService
		MMDbService dbService = new MMDbService();

		//delete recipient based on the id 
		dbService.DeleteById(RecentRecipient.class, "id", webRequest.recentRecipient.id);
		// Returns null, so callers of `DeleteRecentRecipient` get no result object to inspect.
		return null;
	}

	/**
	 * Each private method returns a concrete `MMDataResult` type, and the cast to
	 * `MMDataResult<T>` cannot be checked at runtime. A caller that expects the wrong `T` fails
	 * only when it reads `theData`.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> MMDataResult<T> execute(MMAbstractDataRequest request) {

		// The request type must be a `WebRequestTypeRecipient`, and the request must be the
		// concrete class each case casts to; anything else throws `ClassCastException`. A null
		// request type throws when the switch runs.
		switch ((RecipientBuilder.WebRequestTypeRecipient) request.requestType) {
		case GetRecipientAndDocumentDetails:
			return (MMDataResult<T>) this
			.getRecipientAndDocumentDetails((RecipientDocumentDetailsRequest) request);
		case GetBrandSearchResults:
			return (MMDataResult<T>) this
			.getBrands((RecipientRequest) request);
		case GetBrandSearchWithoutShortNameResults:
			return (MMDataResult<T>) this
			.getBrandsWithoutShortName((RecipientRequest) request);
		case GetRecipientSearchResults:
			return (MMDataResult<T>) this
			.getRecipients((RecipientRequest) request);
		case GetRecipientDocTypes:
			return (MMDataResult<T>) this
			.getDocumentTypesForRecipient((DocumentTypeRequest) request);
		case GetLocalRecipients:
			return (MMDataResult<T>) this
			.getLocalRecipients((RecipientRequest) request);
		// The same method as `GetLocalRecipients`, with the same sorted list from the database.
		case GetRecentRecipient :
			return (MMDataResult<T>) this
			.getLocalRecipients((RecipientRequest) request);
		case SaveLocalRecipient:
			return (MMDataResult<T>) this
			.saveLocalRecipient((RecentRecipientRequest) request);
		case GetRecipientWithValue:
			return (MMDataResult<T>) this
			.getRecipientWithValue((RecentRecipientRequest) request);
		case DeleteRecentRecipient:
			return (MMDataResult<T>) this
			.deleteRecentRecipientFromDB((RecentRecipientRequest) request);
		case GetAllRecipients:
			return (MMDataResult<T>) this
			.getAllRecipients((RecipientRequest) request);
		default:
			// Every current enum value has its own case, so this is reached only if a value is
			// added without a matching case.
			return null;
		}
	}

}
