/*
 * Stores payment results with their related operations and additional info params, favourite
 * channels, saved credit cards with their brands, and form tables in SQLite through OrmLite. Each
 * DAO is fetched on first use and kept in a field, and the public methods reach the tables only
 * through those getters. A payment result is written parent first and then its children, each
 * linked back to the parent; deletes remove the children before the parent. A version change drops
 * every table and recreates it, so stored rows do not survive an upgrade. Credit cards are marked
 * removed through an isRemoved flag that CardState selects on.
 */
package pl.syvelia.paymentsmobile.dotpay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.model.Json.AdditionalInfoParam;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Brand;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.Json.CreditCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Field;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Form;
import pl.syvelia.paymentsmobile.dotpay.model.Json.FormName;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.RelatedOperation;
import pl.syvelia.paymentsmobile.dotpay.model.Json.SaveValue;
import pl.syvelia.paymentsmobile.dotpay.model.SavingValues;
import pl.syvelia.paymentsmobile.dotpay.utils.L;

/**
 *         Klasa zarządzająca interakcją z bazą danych
 */

public class DBHelper extends OrmLiteSqliteOpenHelper{

    private static final String TAG = DBHelper.class.getName();

    /**
     * Raising DATABASE_VERSION makes existing installs run onUpgrade, which drops and recreates
     * every table, so all saved payments, channels and cards are lost.
     */
    private static final String DATABASE_NAME = "dotPay-database121";
    private static final int DATABASE_VERSION = 122;

    /**
     * Each DAO field stays null until its getter first asks OrmLite for it and is then reused for
     * later calls on this helper.
     */
    private Dao<PaymentResult, Long> paymentResultDao = null;
    private Dao<Channel, Long> channelsDao = null;
    private Dao<SaveValue, Long> saveValuesDao = null;
    private Dao<FormName, Long> formNameDao = null;
    private Dao<Form, Long> formDao = null;
    private Dao<Field, Long> fieldDao = null;
    private Dao<SavingValues, Long> savingValueDao = null;
    private Dao<RelatedOperation, Long> relatedOperationsDao = null;
    private Dao<AdditionalInfoParam, Long> additionalInfoParamLongDao = null;
    private Dao<CreditCardInfo, Long> creditCardInfoLongDao = null;
    private Dao<Brand, Long> brandLongDao = null;

    /**
     * Each constant holds the isRemoved value it selects in getCreditCardInfoList: ACTIVE matches
     * false and DELETED matches true.
     */
    public enum CardState {
        ACTIVE (false),
        DELETED (true);

        private boolean state;

        CardState (boolean state){
            this.state = state;
        }

    }

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Opens a database file with the given name but the same schema version, so onCreate and
     * onUpgrade behave as for the default file.
     */
    public DBHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    /**
     * Loads every stored result and compares controls case-insensitively, so a stored "ABC"
     * matches a given "abc"; the given result's control must not be null.
     */
    private boolean checkIfExist(PaymentResult paymentResultFromDB) throws SQLException{

        for (PaymentResult paymentResult : getPaymentResult()) {
            if (paymentResultFromDB.getControl().equalsIgnoreCase(paymentResult.getControl())){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when any channel of the list has this id.
     *
     * @param favoriteChannelsList allChannels lub lista z ulubionymi zależnie co zwróci DB
     * */
    private boolean filterFavoritesChannels(int channelId, List<Channel> favoriteChannelsList) {
        // Starts true, so an empty list yields true. The first channel with this id ends the loop.
        boolean isUnique = true;

        for (Channel channel : favoriteChannelsList){
            if (channelId == channel.getId()){
               return false;
            } else {
               isUnique = true;
            }
        }
        return isUnique;
    }

    private void setDeleteValue(boolean state, CreditCardInfo cardInfo) {
        cardInfo.setRemoved(state);
    }

    /**
     * Replaces the stored row with the same control by deleting it and then creating the given
     * result, so the result gets a new generated id if the id is generated. The child rows follow
     * the same order in deletePaymentResult and addPaymentResult.
     */
    private void update(PaymentResult paymentResult) throws SQLException {
        for (PaymentResult storedResult : getPaymentResult()) {
            if (paymentResult.getControl().equalsIgnoreCase(storedResult.getControl())) {
                deletePaymentResult(storedResult);
            }
        }
        addPaymentResult(paymentResult);
    }

    /**
     * createOrUpdate inserts the brand or overwrites the row with the same id.
     */
    public void addBrand(Brand brand) throws SQLException {
        getBrandDao().createOrUpdate(brand);
    }

    /**
     * Only saves a channel whose id is not stored yet; an existing channel with that id is left as
     * it is, and updateChannel is the method that overwrites it.
     */
    public void addChannel(Channel channel) throws SQLException {
        if (filterFavoritesChannels(channel.getId(), getFavoriteChannels())) {
            getChannelDao().createOrUpdate(channel);
        }
    }

    public void addCreditCardInfo(CreditCardInfo creditCardInfo) throws SQLException {
        Log.d(TAG,"addCreditCardInfo:  " + creditCardInfo.toString());
        // The brand is saved before the card so the card's brand reference points at a stored row.
        addBrand(creditCardInfo.getBrand());
        getCreditCardInfoDao().createOrUpdate(creditCardInfo);
    }

    /**
     * The empty-table branch and the no-match branch both just insert; only a stored result whose
     * control matches ignoring case is replaced through update.
     */
    public void addOrUpdatePaymentResult(PaymentResult paymentResult) throws SQLException {
        if (getPaymentResult().isEmpty()){
            addPaymentResult(paymentResult);
        } else {
            if (checkIfExist(paymentResult)){
                update(paymentResult);
            }else {
                addPaymentResult(paymentResult);
            }

        }
    }

    /**
     * Creating the parent first gives it its database id, which the children then carry as their
     * paymentResult link; both child lists must be non-null or the loops throw.
     */
    public void addPaymentResult(PaymentResult paymentResult) throws SQLException {
        getPaymentResultDao().create(paymentResult);

        for (RelatedOperation relatedOperations : paymentResult.getRelated_operations()){
            relatedOperations.setPaymentResult(paymentResult);
            getRelatedOperationsDao().create(relatedOperations);
        }

        for (AdditionalInfoParam additionalInfoParams : paymentResult.getAdditionalInfoParams()){
            additionalInfoParams.setPaymentResult(paymentResult);
            getAdditionalInfoParamDao().create(additionalInfoParams);
        }

    }

    /**
     * Removes every additional info param whose paymentResult_id column equals this result's
     * database id; a result with no params deletes nothing.
     */
    public void deleteAdditionalInfoParamOperation(PaymentResult paymentResult) throws SQLException {
        DeleteBuilder<AdditionalInfoParam, Long> deleteBuilder = getAdditionalInfoParamDao().deleteBuilder();

            deleteBuilder.where().eq("paymentResult_id", paymentResult.getDbId());
            getAdditionalInfoParamDao().delete(deleteBuilder.prepare());
    }

    public void deletePaymentResult(PaymentResult paymentResult) throws SQLException {
        // The related operations are removed one by one and the additional info params by this
        // result's database id.
        paymentResult.getRelated_operations();
            for (RelatedOperation relatedOperations : paymentResult.getRelated_operations()){
                getRelatedOperationsDao().delete(relatedOperations);
            }
            deleteAdditionalInfoParamOperation(paymentResult);
            // The parent row goes last, after its children are gone, so no child row is left
            // pointing at it.
            getPaymentResultDao().delete(paymentResult);
    }

    /**
     * Deletes every related operation row linked to this result's database id in one statement
     * instead of one by one.
     */
    public void deleteRelatedOperation(PaymentResult paymentResult) throws SQLException {
        DeleteBuilder<RelatedOperation, Long> deleteBuilder = getRelatedOperationsDao().deleteBuilder();

        deleteBuilder.where().eq("paymentResult_id", paymentResult.getDbId());
        getRelatedOperationsDao().delete(deleteBuilder.prepare());
    }

    public Dao<AdditionalInfoParam, Long> getAdditionalInfoParamDao() throws SQLException {
        if (additionalInfoParamLongDao == null) {
            additionalInfoParamLongDao = getDao(AdditionalInfoParam.class);
        }
        return additionalInfoParamLongDao;
    }

    public Dao<Brand, Long> getBrandDao() throws SQLException {
        if (brandLongDao == null) {
            brandLongDao = getDao(Brand.class);
        }
        return brandLongDao;
    }

    public Dao<Channel, Long> getChannelDao() throws SQLException {
        if (channelsDao == null){
            channelsDao = getDao(Channel.class);
        }
        return channelsDao;
    }

    /**
     * Returns the first card with this creditCardId, or null when none is stored.
     */
    public CreditCardInfo getCreditCardInfo(String creditCardId) throws SQLException {
        QueryBuilder<CreditCardInfo, Long> queryBuilder = getCreditCardInfoDao().queryBuilder();

        queryBuilder.where().eq("creditCardId", creditCardId);

        return queryBuilder.queryForFirst();
    }

    public Dao<CreditCardInfo, Long> getCreditCardInfoDao() throws SQLException {
        if (creditCardInfoLongDao == null){
            creditCardInfoLongDao = getDao(CreditCardInfo.class);
        }
        return creditCardInfoLongDao;
    }

    /**
     * Example: ACTIVE passes false, so only cards whose isRemoved column is false are returned;
     * DELETED returns the marked cards.
     */
    public List<CreditCardInfo> getCreditCardInfoList(CardState cardState) throws SQLException {
        QueryBuilder<CreditCardInfo, Long> queryBuilder = getCreditCardInfoDao().queryBuilder();
        
        queryBuilder.where().eq("isRemoved", cardState.state);

        return queryBuilder.query();
    }

    /**
     * Gives the same rows as getCreditCardInfoList(CardState.DELETED).
     */
    public List<CreditCardInfo> getCreditCardInfoToDelete() throws SQLException {
        return getCreditCardInfoDao().queryBuilder().where().eq("isRemoved", true).query();
    }

    /**
     * Every stored channel counts as a favourite, since the query has no filter.
     */
    public List<Channel> getFavoriteChannels() throws SQLException {
        return getChannelDao().queryForAll();
    }

    public Dao<Field, Long> getFieldDao() throws SQLException {
        if (fieldDao == null){
            fieldDao = getDao(Field.class);
        }
        return fieldDao;
    }

    public Dao<Form, Long> getFormDao() throws SQLException {
        if (formDao == null) {
            formDao = getDao(Form.class);
        }
        return formDao;
    }

    public Dao<FormName, Long> getFormNameDao() throws SQLException {
        if (formNameDao == null) {
            formNameDao = getDao(FormName.class);
        }
        return formNameDao;
    }

    public List<PaymentResult> getPaymentResult() throws SQLException {
        return getPaymentResultDao().queryForAll();
    }

    /**
     * Matches the given value against the column named "Id" and returns the first hit, or null
     * when nothing matches.
     */
    public PaymentResult getPaymentResult(String control) throws SQLException{
            QueryBuilder<PaymentResult, Long> queryBuilder = getPaymentResultDao().queryBuilder();
            queryBuilder.where().eq("Id", control);
            return queryBuilder.queryForFirst();
    }

    public Dao<PaymentResult, Long> getPaymentResultDao() throws SQLException {
        if (paymentResultDao == null){
            paymentResultDao = getDao(PaymentResult.class);
        }
        return paymentResultDao;
    }

    /**
     * Reads every payment result and keeps, in memory, those whose hasTransactionInfo flag is
     * false; an empty table gives an empty list.
     */
    public List<PaymentResult> getPaymentResultWithMissingData() throws SQLException {
        List<PaymentResult> result = new ArrayList<>();
        for (PaymentResult paymentResult : getPaymentResultDao().queryForAll()) {
                if (!paymentResult.isHasTransactionInfo())  {
                    result.add(paymentResult);
                }

        }
        return result;
    }

    public Dao<RelatedOperation, Long> getRelatedOperationsDao() throws SQLException {
        if (relatedOperationsDao == null) {
            relatedOperationsDao = getDao(RelatedOperation.class);
        }
        return relatedOperationsDao;
    }

    public Dao<SaveValue, Long> getSaveValuesDao() throws SQLException {
        if (saveValuesDao == null){
            saveValuesDao = getDao(SaveValue.class);
        }
        return saveValuesDao;
    }

    public Dao<SavingValues, Long> getSavingValueDao() throws SQLException {
        if (savingValueDao == null){
            savingValueDao = getDao(SavingValues.class);
        }
        return savingValueDao;
    }

    /**
     * The card must exist: queryForFirst gives null when no row has this creditCardId, and the
     * getter call then throws.
     */
    public String getUnregisterUrl(String creditCardId) throws SQLException {
        return getCreditCardInfoDao().queryBuilder().where().eq("creditCardId", creditCardId).queryForFirst().getUnregisterUrl();
    }

    /**
     * A SQLException here is only logged, so tables after the failing one are not created and the
     * helper carries on without them.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, PaymentResult.class);
            TableUtils.createTable(connectionSource, Channel.class);
            TableUtils.createTable(connectionSource, SaveValue.class);
            TableUtils.createTable(connectionSource, FormName.class);
            TableUtils.createTable(connectionSource, Form.class);
            TableUtils.createTable(connectionSource, Field.class);
            TableUtils.createTable(connectionSource, SavingValues.class);
            TableUtils.createTable(connectionSource, RelatedOperation.class);
            TableUtils.createTable(connectionSource, AdditionalInfoParam.class);
            TableUtils.createTable(connectionSource, CreditCardInfo.class);
            TableUtils.createTable(connectionSource, Brand.class);


        } catch (SQLException e){
            L.e("DBHelper.onCreate() " + e.toString());     }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true argument makes dropTable ignore errors such as a missing table, so a partly
            // created schema can still be rebuilt.
            TableUtils.dropTable(connectionSource, PaymentResult.class, true);
            TableUtils.dropTable(connectionSource, Channel.class, true);
            TableUtils.dropTable(connectionSource, SaveValue.class, true);
            TableUtils.dropTable(connectionSource, FormName.class, true);
            TableUtils.dropTable(connectionSource, Form.class, true);
            TableUtils.dropTable(connectionSource, Field.class, true);
            TableUtils.dropTable(connectionSource, SavingValues.class, true);
            TableUtils.dropTable(connectionSource, RelatedOperation.class, true);
            TableUtils.dropTable(connectionSource, AdditionalInfoParam.class, true);
            TableUtils.dropTable(connectionSource, CreditCardInfo.class, true);
            TableUtils.dropTable(connectionSource, Brand.class, true);
            // Recreating through onCreate keeps one table list for fresh and upgraded databases; a
            // new entity class must be added both here and there.
            onCreate(sqLiteDatabase, connectionSource);
        }catch (SQLException e){
            L.e("DBHelper.onUpgrade()",e);
        }

    }

    /**
     * Deletes every row with this creditCardId and logs how many went, which is 0 when no card
     * matched.
     */
    public void removeCreditCardInfo(String creditCardId) throws SQLException {
        DeleteBuilder<CreditCardInfo, Long> deleteBuilder = getCreditCardInfoDao().deleteBuilder();

        deleteBuilder.where().eq("creditCardId", creditCardId);
        int affectedRowsNumber = deleteBuilder.delete();
        Log.d(TAG, "deletedCreditCard: " + affectedRowsNumber + ", for card with card id: " + creditCardId);
    }

    /**
     * OrmLite deletes by the channel's id, so only the id of the given object has to match a
     * stored row.
     */
    public void removeFavoriteChannel(Channel channel) throws SQLException {
        getChannelDao().delete(channel);
    }

    /**
     * Marks a card as removed or restores it without deleting the row; the card must exist, and
     * saving goes through addCreditCardInfo, so its brand is written again as well.
     */
    public void updateCardInfoWithDeleteValue(boolean state, String creditCardId) throws SQLException {
        CreditCardInfo cardInfo = getCreditCardInfoDao().queryBuilder().where().eq("creditCardId", creditCardId).queryForFirst();

        setDeleteValue(state, cardInfo);

        addCreditCardInfo(cardInfo);
    }

    public void updateChannel(Channel channel) throws SQLException {
        getChannelDao().createOrUpdate(channel);
    }

    /**
     * The card must exist; only the date changes, and update writes the row back by its id.
     */
    public void updateCreditCardInfo(String creditCardId, String newDate) throws SQLException {
        QueryBuilder<CreditCardInfo, Long> queryBuilder = getCreditCardInfoDao().queryBuilder();

        queryBuilder.where().eq("creditCardId", creditCardId);
        CreditCardInfo cardInfo = queryBuilder.queryForFirst();

        cardInfo.setDate(newDate);

        getCreditCardInfoDao().update(cardInfo);
    }

    public void updatePaymentResult(PaymentResult paymentResult) throws SQLException {
        // Nothing happens unless token, number and recipientId are all set.
        if (paymentResult.getToken() != null && paymentResult.getNumber() != null && paymentResult.getRecipientId() != null) {
            // Children are removed by the given object's database id, while the parent rows are
            // removed below by an exact, case-sensitive control match, unlike update, which
            // ignores case.
            deleteRelatedOperation(paymentResult);
            deleteAdditionalInfoParamOperation(paymentResult);

            DeleteBuilder<PaymentResult, Long> deleteBuilder = getPaymentResultDao().deleteBuilder();
            deleteBuilder.where().eq("control", paymentResult.getControl());

            getPaymentResultDao().delete(deleteBuilder.prepare());
            // Re-inserting writes the result and its current child lists as new rows.
            addPaymentResult(paymentResult);

        }
    }
}
