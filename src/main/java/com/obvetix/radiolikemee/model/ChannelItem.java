/*
 * Holds one channel, podcast or link entry that can be passed in a Parcel. It is built from an API
 * Element, from a media browser item, or read back from a Parcel. The Element path copies most
 * fields, picks the stream URL from the stream quality setting and converts the episodes; the
 * media item path fills only type, ids, name, URL and image. fromElements filters a list of
 * elements by visibility, fading and link target, and along the way stores the images of tagged
 * content elements as alarm defaults. Equality uses the element id for podcasts and the channel
 * URL otherwise.
 */
package com.obvetix.radiolikemee.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;

import com.obvetix.radiolikemee.commons.AlarmDefaults;
import com.obvetix.radiolikemee.commons.ImageHelpers;
import com.obvetix.radiolikemee.music.MediaExtras;
import com.obvetix.radiolikemee.music.RadioMusicSource;
import com.obvetix.radiolikemee.preferences.AppSettings;
import com.obvetix.regiocastapi.model.Element;
import com.obvetix.regiocastapi.model.Taxonomy;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.antennemv.extra.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelItem implements Parcelable {
    /**
     * Each field maps to the JSON key in its SerializedName annotation. The Element constructor
     * fills most of them, but description, playingImage and clicked are only ever set by the
     * Parcel constructor.
     */
    @SerializedName("element_id")
    private String elementId;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("image")
    private String imageUrl;
    @SerializedName("playingImage")
    private String playingImage;
    /**
     * The type "podcast" changes two things: where the Element constructor takes the station id
     * from, and which key equals compares.
     */
    @SerializedName("elementType")
    private String elementType;
    @SerializedName("channelURL")
    private String channelUrl;
    @SerializedName("audioUrl")
    private String audioUrl;
    @SerializedName("target")
    private String target;
    @SerializedName("linkTarget")
    private String linkTarget;
    @SerializedName("linkTargetTopic")
    private String linkTargetTopic;
    @SerializedName("linkTargetCopy")
    private String linkTargetCopy;
    @SerializedName("epgID")
    private String epgId;
    @SerializedName("elementTag")
    private String elementTag;
    @SerializedName("flowID")
    private String flowId;
    @SerializedName("stationID")
    private String stationId;
    /**
     * play starts false in the Element constructor and clicked keeps its default false; both
     * change only through the Parcel constructor.
     */
    @SerializedName("play")
    private boolean play;
    @SerializedName("mustLogin")
    private boolean mustLogin;
    @SerializedName("clicked")
    private boolean clicked;

    @SerializedName("showBanner")
    private String showBanner;
    @SerializedName("mc_duration")
    private String mcDuration;

    /**
     * High quality stream link.
     */
    @Expose
    @SerializedName("mc_stream_url_hq")
    private String streamUrlHq;
    /**
     * Medium quality stream link.
     */
    @Expose
    @SerializedName("mc_stream_url_mq")
    private String streamUrlMq;
    /**
     * Low quality stream link.
     */
    @Expose
    @SerializedName("mc_stream_url_lq")
    private String streamUrlLq;
    /**
     * Collection of podcast episodes belonging to the podcast.
     */
    @SerializedName("episodes")
    private List<Episode> episodes;
    /**
     * An extra description of the element.
     */
    @SerializedName("element_description")
    private String elementDescription;

    /**
     * This is always false when built from an Element, even when the element itself is marked
     * faded; the element's own faded flag only decides whether fromElements keeps it.
     */
    @SerializedName("faded")
    private boolean faded;

    @Expose
    @SerializedName("taxonomy")
    private Taxonomy taxonomy;

    @Expose
    @SerializedName("chat_agent_type")
    private String chatAgentType;
    @Expose
    @SerializedName("chat_agent_id")
    private String chatAgentId;
    @Expose
    @SerializedName("chat_key")
    private String chatKey;
    @Expose
    @SerializedName("chat_key_value")
    private String chatKeyValue;

    /**
     * The stream quality setting is read through resolveStreamUrl, so the same element can give a
     * different channelUrl, and with it a different equality result, under different settings.
     */
    public ChannelItem(Element element, Context context) {
        name = element.getName();
        elementType = element.getElementType();
        channelUrl = resolveStreamUrl(context, element);
        epgId = element.getEpgId();
        // Podcasts reuse their element id as the station id; other types use the element's station
        // id turned into a string.
        stationId = TextUtils.equals(element.getElementType(), "podcast") ?
                element.getElementId() : String.valueOf(element.getStationId());
        play = false;
        imageUrl = ImageHelpers.ElementImages.getImageUrl(element, context);
        elementTag = element.getElementTag();
        flowId = element.getFlowId();
        audioUrl = element.getAudioUrl();
        linkTarget = element.getLinkTarget();
        linkTargetTopic = element.getLinkTargetTopic();
        linkTargetCopy = element.getLinkTargetCopy();
        // A missing value means no login is needed. Otherwise Boolean.parseBoolean applies, so
        // "TRUE" gives true and "yes" gives false.
        mustLogin = element.getMustLogin() != null && Boolean.parseBoolean(element.getMustLogin());
        elementId = element.getElementId();
        showBanner = element.getShowBanner();
        mcDuration = element.getMcDuration();
        streamUrlHq = element.getStreamUrlHq();
        streamUrlMq = element.getStreamUrlMq();
        streamUrlLq = element.getStreamUrlLq();
        episodes =  Episode.createList(context, element.getEpisodes());
        elementDescription = element.getElementDescription();
        faded = false;
        taxonomy = element.getTaxonomy();
        target = element.getTarget();

        chatAgentId = element.getChatAgentId();
        chatAgentType = element.getChatAgentType();
        chatKey = element.getChatKey();
        chatKeyValue = element.getChatKeyValue();
    }

    /**
     * Returns true unless the link target equals the one smartlink target that fromElements drops;
     * a null link target counts as not matching.
     */
    private static boolean isNotBoschSmartlink(Element element, Context c) {
        return element.getLinkTarget() == null
                || !element.getLinkTarget().equals("smartlink:bosch-wdw");
    }

    /**
     * Returns the stream URL chosen by the stream quality setting, or the media URI
     * when built from a media item.
     */
    public String getChannelUrl() {
        return channelUrl;
    }

    public String getChatAgentId() {
        return chatAgentId;
    }

    public String getChatAgentType() {
        return chatAgentType;
    }

    public String getChatKey() {
        return chatKey;
    }

    @Override
    public boolean equals(Object other) {
        // Podcasts are matched by element id and all other types by channel URL. The key is picked
        // from this item's type alone. Two non-podcast items whose channel URLs are both null
        // count as equal, because TextUtils.equals treats two nulls as equal.
        return other instanceof ChannelItem &&
                (TextUtils.equals(
                        getElementType(),
                        "podcast")
                        ? TextUtils.equals(
                        ((ChannelItem) other).getElementId(),
                        getElementId())
                        : TextUtils.equals(
                        ((ChannelItem) other).getChannelUrl(),
                        getChannelUrl()));
    }

    public String getChatKeyValue() {
        return chatKeyValue;
    }

    public String getElementId() {
        return elementId;
    }

    public String getElementTag() {
        return elementTag;
    }

    public Taxonomy getTaxonomy() {
        return taxonomy;
    }

    public String getElementType() {
        return elementType;
    }

    public String getFlowId() {
        return flowId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkTarget() {
        return linkTarget;
    }

    public String getLinkTargetCopy() {
        return linkTargetCopy;
    }

    public String getLinkTargetTopic() {
        return linkTargetTopic;
    }

    public String getName() {
        return name;
    }

    public String getStationId() {
        return stationId;
    }

    public String getTarget() {
        return target;
    }

    public boolean isMustLogin() {
        return mustLogin;
    }

    @Override
    public String toString() {
        // Lists most fields; target, showBanner, mcDuration, taxonomy and the chat fields are left
        // out.
        return "ChannelItem{" +
                "elementId='" + elementId + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", image='" + imageUrl + '\'' +
                ", playingImage='" + playingImage + '\'' +
                ", elementType='" + elementType + '\'' +
                ", channelURL='" + channelUrl + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", linkTarget='" + linkTarget + '\'' +
                ", linkTargetTopic='" + linkTargetTopic + '\'' +
                ", linkTargetCopy='" + linkTargetCopy + '\'' +
                ", epgID='" + epgId + '\'' +
                ", elementTag='" + elementTag + '\'' +
                ", flowID='" + flowId + '\'' +
                ", stationID=" + stationId +
                ", play=" + play +
                ", mustLogin=" + mustLogin +
                ", episodes=" + episodes +
                ", HQstreamUrl=" + streamUrlHq +
                ", MQstreamUrl=" + streamUrlMq +
                ", LQstreamUrl=" + streamUrlLq +
                ", elementDescription=" + elementDescription +
                ", faded=" + faded +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order of the Parcel constructor exactly. Booleans go
        // as single bytes (1 for true), episodes as a typed list and taxonomy as a nested
        // Parcelable. A new field has to be added at the same position in both places.
        dest.writeString(elementId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(playingImage);
        dest.writeString(elementType);
        dest.writeString(channelUrl);
        dest.writeString(audioUrl);
        dest.writeString(target);
        dest.writeString(linkTarget);
        dest.writeString(linkTargetTopic);
        dest.writeString(linkTargetCopy);
        dest.writeString(epgId);
        dest.writeString(elementTag);
        dest.writeString(flowId);
        dest.writeString(stationId);
        dest.writeByte(play ? (byte) 1 : (byte) 0);
        dest.writeByte(mustLogin ? (byte) 1 : (byte) 0);
        dest.writeByte(clicked ? (byte) 1 : (byte) 0);
        dest.writeString(showBanner);
        dest.writeString(mcDuration);
        dest.writeString(streamUrlHq);
        dest.writeString(streamUrlMq);
        dest.writeString(streamUrlLq);
        dest.writeTypedList(episodes);
        dest.writeString(elementDescription);
        dest.writeByte(faded ? (byte) 1 : (byte) 0);
        dest.writeParcelable(taxonomy, flags);
        dest.writeString(chatAgentType);
        dest.writeString(chatAgentId);
        dest.writeString(chatKey);
        dest.writeString(chatKeyValue);
    }

    /**
     * Rebuilds items from a Parcel through the protected constructor; newArray only allocates an
     * empty array.
     */
    public static final Creator<ChannelItem> CREATOR = new Creator<ChannelItem>() {
        @Override
        public ChannelItem createFromParcel(Parcel in) {
            return new ChannelItem(in);
        }

        @Override
        public ChannelItem[] newArray(int size) {
            return new ChannelItem[size];
        }
    };

    /**
     * Converts the elements received from the API into channel items and,
     * during conversion, stores the images of special content elements as alarm defaults.
     *
     * @param elements a list of elements <code>ArrayList<Element></code>
     * @return a list of channel items
     *
     * @see #isNotBoschSmartlink(Element, Context)
     */
    static ArrayList<ChannelItem> fromElements(List<Element> elements, boolean includeFaded, Context context) {
        ArrayList<ChannelItem> channelItems = new ArrayList<>();

        for (Element element : elements) {
            // An element is kept when its visible flag is absent or exactly "true",
            // case-sensitive, so "TRUE" drops it. It must also be not faded, unless includeFaded
            // is set, and must not carry the filtered smartlink target. Example: visible null,
            // faded "true" and includeFaded false produce no item.
            if (((element.getVisible() == null || element.getVisible().equals("true")) && (
                    includeFaded || element.getFaded() == null || !Boolean.parseBoolean(element.getFaded())))
                    && isNotBoschSmartlink(element, context)) {

                // Each kept element becomes one item, in input order; an empty element list gives
                // an empty result.
                channelItems.add(new ChannelItem(element, context));
            }

            // The alarm default images below are stored for every element, including those
            // filtered out above.
            final String elementTag = element.getElementTag();
            final String imageUrl = ImageHelpers.ElementImages.getImageUrl(element, context);
            // Tags are compared with string resources, and each setter is only called on a match,
            // so elements without a known tag store nothing.
            if (TextUtils.equals(elementTag, context.getResources().getString(R.string.cont_weather)))
                AlarmDefaults.setWeatherImage(context, imageUrl);

            if (TextUtils.equals(elementTag, context.getResources().getString(R.string.cont_traffic)))
                AlarmDefaults.setTrafficImage(context, imageUrl);

            if (TextUtils.equals(elementTag, context.getResources().getString(R.string.cont_news)))
                AlarmDefaults.setNewsImage(context, imageUrl);

            if (TextUtils.equals(elementTag, context.getResources().getString(R.string.cont_radio_news)))
                AlarmDefaults.setRadioNewsImage(context, imageUrl);

            if (TextUtils.equals(elementTag, context.getResources().getString(R.string.cont_comedy)))
                AlarmDefaults.setComedyImage(context, imageUrl);

            // Fallback for the radio news image: an element with an empty tag whose name matches
            // (or no tag) is also used. A later element in the list can override an image stored by tag.
            if (TextUtils.isEmpty(elementTag) && TextUtils.equals(element.getName(), context.getResources().getString(R.string.cont_radio_news_name)))
                AlarmDefaults.setRadioNewsImage(context, imageUrl);
        }

        return channelItems;
    }

    /**
     * Picks the URL for the HQ or LQ setting, and the medium URL for any other setting. It then
     * falls back to the medium URL when the chosen one is missing. Example: HQ is selected but the
     * element has no HQ URL, so the MQ URL is returned. The result is null if the medium URL is
     * missing too.
     */
    private String resolveStreamUrl(Context context, Element element) {
        AppSettings settings = new AppSettings(context);
        String result;
        switch (settings.getStreamQuality()) {
            case HQ:
                result = element.getStreamUrlHq();
                break;
            case LQ:
                result = element.getStreamUrlLq();
                break;
            default:
                result = element.getStreamUrlMq();
                break;
        }
        if (result == null)
            result = element.getStreamUrlMq();
        return result;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    /**
     * Builds a sparse item from a media browser entry. Only type, ids, name, channel URL and image
     * are set; every other field stays null or false.
     */
    public ChannelItem(MediaBrowserCompat.MediaItem mediaItem) {
        MediaDescriptionCompat description = mediaItem.getDescription();
        Bundle extras = description.getExtras();
        // Without extras the type is null, so neither favourite branch below applies and the
        // element id comes from the media id.
        elementType = extras != null ?
                extras.getString("metadata_key_media_type")
                : null;
        // The station id is read from the extras only for favourite streams; other types leave it
        // null.
        if (TextUtils.equals(elementType, RadioMusicSource.MediaType.FAVOURITE_STREAM.toString())) {
            stationId = extras != null ? MediaExtras.getStationId(extras) : null;
        }
        if (TextUtils.equals(elementType, RadioMusicSource.MediaType.FAVOURITE_PODCAST.toString())) {
            // Favourite podcasts take their element id from the secondary id extra instead of the
            // media id used for every other type.
            elementId = extras != null ? extras.getString("metadata_key_secondary_id") : null;
        } else {
            elementId = description.getMediaId();
        }
        name = description.getTitle() != null ? description.getTitle().toString() : null;
        channelUrl = description.getMediaUri() != null ? description.getMediaUri().toString() : null;
        imageUrl = description.getIconUri() != null ? description.getIconUri().toString() : null;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; a single mismatch shifts every
     * later value.
     */
    protected ChannelItem(Parcel in) {
        elementId = in.readString();
        name = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        playingImage = in.readString();
        elementType = in.readString();
        channelUrl = in.readString();
        audioUrl = in.readString();
        target = in.readString();
        linkTarget = in.readString();
        linkTargetTopic = in.readString();
        linkTargetCopy = in.readString();
        epgId = in.readString();
        elementTag = in.readString();
        flowId = in.readString();
        stationId = in.readString();
        play = in.readByte() != 0;
        mustLogin = in.readByte() != 0;
        clicked = in.readByte() != 0;
        showBanner = in.readString();
        mcDuration = in.readString();
        streamUrlHq = in.readString();
        streamUrlMq = in.readString();
        streamUrlLq = in.readString();
        episodes = in.createTypedArrayList(Episode.CREATOR);
        elementDescription = in.readString();
        faded = in.readByte() != 0;
        // Taxonomy is read with its own class loader so the nested Parcelable can be rebuilt.
        taxonomy = in.readParcelable(Taxonomy.class.getClassLoader());
        chatAgentType = in.readString();
        chatAgentId = in.readString();
        chatKey = in.readString();
        chatKeyValue = in.readString();
    }
}
