/*
 * Room type converters that let entity fields of nested or list types be stored in single text
 * columns as JSON and read back. Writers serialize through GsonSerializer, while readers parse
 * either with a fresh Gson instance or with the fromJson helper. Most converters turn a null input
 * into a null output, so an absent field stays a NULL column. List readers parse into a Kotlin
 * array class and then call toList, because Gson can read the element type from an array class but
 * not from a generic List.
 */
package com.melleto.contributor.data.source.local

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melleto.contributor.data.entity.Balance
import com.melleto.contributor.data.entity.Block
import com.melleto.contributor.data.entity.Category
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.ConnectedApps
import com.melleto.contributor.data.entity.Currency
import com.melleto.contributor.data.entity.Label
import com.melleto.contributor.data.entity.Options
import com.melleto.contributor.data.entity.Page
import com.melleto.contributor.data.entity.PreferredIcon
import com.melleto.contributor.data.entity.ProfileSurvey
import com.melleto.contributor.ext.GsonSerializer
import com.melleto.contributor.ext.fromJson

class Converters {

    @TypeConverter
    fun balanceListToJson(balanceList: List<Balance>?): String?  {
        return balanceList?.let {
            GsonSerializer.toJson(balanceList)
        }
    }

    @TypeConverter
    fun balancesJsonToBalanceList(value: String?): List<Balance>? {
        // Parses a JSON array of balances; the array class keeps the element type, which a List
        // class would lose to erasure.
        return value?.let {
            Gson().fromJson(it, Array<Balance>::class.java).toList()
        }
    }

    @TypeConverter
    fun communityListToJson(value: List<Community>?): String? {

        return value?.let {
            GsonSerializer.toJson(value)
        }
    }

    @TypeConverter
    fun connectedAppsJsonToConnectedAppsList(value: String?): List<ConnectedApps>? {
        // Reader for the JSON written by connectedAppsListToJson below, parsed the same way as the
        // balance list.
        return value?.let {
            Gson().fromJson(it, Array<ConnectedApps>::class.java).toList()
        }
    }

    @TypeConverter
    fun  connectedAppsListToJson(connectedAppsList: List<ConnectedApps>?) : String? {
        return connectedAppsList?.let {
            GsonSerializer.toJson(connectedAppsList)
        }
    }


    @TypeConverter
    fun currencyToString(currency: Currency?): String? {
        return currency?.rawValue
    }

    @TypeConverter
    fun jsonObjectToString(value: JsonObject?): String? {
        return value?.let {
            GsonSerializer.toJson(it)
        }
    }

    @TypeConverter
    fun jsonStringToJsonObject(value: String?): JsonObject? {
        return value?.let {
            val res = fromJson(value, JsonObject::class.java)
            if (res is JsonObject) res else null
        }
    }

    @TypeConverter
    fun jsonStringToLabel(value: String?): Label? {
        return value?.let {
            val res = fromJson(value, Label::class.java)
            res
        }
    }

    @TypeConverter
    fun jsonStringToNativeSurvey(value: String?): ProfileSurvey? {
        return value?.let {
            return Gson().fromJson(value, ProfileSurvey::class.java) as ProfileSurvey
        }
    }


    @TypeConverter
    fun jsonStringToPage(value: String?): Page? {
        return value?.let {
            val res = fromJson(value, Page::class.java)
            res
        }
    }

    @TypeConverter
    fun jsonStringToPageBlock(value: String?): Block? {
        return value?.let {
            val res = fromJson(value, Block::class.java)
            res
        }
    }

    @TypeConverter
    fun jsonStringToPageBlocks(value: String?): List<Block>? {
        return value?.let {
            return Gson().fromJson(value, Array<Block>::class.java).toList()
        }
    }
    @TypeConverter
    fun jsonStringToPageList(value: String?): MutableList<Page>? {
        return value?.let {
            ArrayList(Gson().fromJson(value, Array<Page>::class.java).toList())
        }
    }

    @TypeConverter
    fun jsonStringToPreferredIcon(value: String?) : PreferredIcon? {
        return value?.let {
            val res = fromJson(it,PreferredIcon::class.java)
            res
        }
    }

    @TypeConverter
    fun jsonStringToSurveyCategory(value: String?): Category? {
        return value?.let {
            fromJson(value, Category::class.java)
        }
    }

    @TypeConverter
    fun jsonStringToSurveyOptions(value: String?): Options? {
        return value?.let {
            fromJson(value, Options::class.java)
        }
    }

    @TypeConverter
    fun jsonToCommunityList(value: String?): List<Community>? {
        return value?.let {
            return Gson().fromJson(value, Array<Community>::class.java).toList()
        }
    }

    @TypeConverter
    fun labelToJson(value: Label?): String? {
        return value?.let {
            GsonSerializer.toJson(value)
        }
    }

    @TypeConverter
    fun nativeSurveyToJson(value: ProfileSurvey?): String? {
        return value?.let {
            GsonSerializer.toJson(value)
        }
    }

    @TypeConverter
    fun pageBlockToJson(value: Block?): String? {
        return value?.let{
            GsonSerializer.toJson(value)
        }
    }

    @TypeConverter
    fun pageBlocksToJson(value: List<Block>?): String? {
        return value?.let{
            GsonSerializer.toJson(value)
        }
    }

    @TypeConverter
    fun pageListToJson(value: MutableList<Page>): String? {
        return GsonSerializer.toJson(value)
    }

    @TypeConverter
    fun pageToJson(value: Page?): String? {
        return value?.let {
            GsonSerializer.toJson(value)
        }
    }

    @TypeConverter
    fun preferredIconToJson(value: PreferredIcon?): String? {
        return value?.let {
            GsonSerializer.toJson(value)
        }
    }

    @TypeConverter
    fun responseListToString(value: List<String>?): String? {
        return value?.let {
            GsonSerializer.toJson(value)
        }
    }

    @TypeConverter
    fun responseStringToList(value: String?): List<String>? {
        return value?.let {
            Gson().fromJson(it, Array<String>::class.java).toList()
        }
    }

    @TypeConverter
    fun stringToCurrency(value: String?): Currency? {
        return value?.let {
            Currency.valueOf(value)
        }
    }

    @TypeConverter
    fun surveyCategoryToJson(value: Category): String? {
        return GsonSerializer.toJson(value)
    }

    @TypeConverter
    fun surveyOptionsToJson(value: Options): String? {
        return GsonSerializer.toJson(value)
    }
}
