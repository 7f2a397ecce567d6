/*
 * Plain holder for memory and storage figures: totals and available amounts are kept as display
 * text, and usage as whole-number percentages. Nothing here computes or checks them, and the
 * setters store what callers give.
 */
package zenbevo.tool.cleaner.bean;

public class PhoneInfo {
    /**
     * Text rather than numbers, so callers format sizes before setting.
     */
    private String totalRAM;
    private String availableRAM;
    private String totalStorage;
    private String availableStorage;
    private int ramPercent;
    private int storagePercent;

    public String getTotalRAM() {
        return totalRAM;
    }

    public void setTotalRAM(String totalRAM) {
        this.totalRAM = totalRAM;
    }

    public String getAvailableRAM() {
        return availableRAM;
    }

    public void setAvailableRAM(String availableRAM) {
        this.availableRAM = availableRAM;
    }

    public String getTotalStorage() {
        return totalStorage;
    }

    public void setTotalStorage(String totalStorage) {
        this.totalStorage = totalStorage;
    }

    public String getAvailableStorage() {
        return availableStorage;
    }

    public void setAvailableStorage(String availableStorage) {
        this.availableStorage = availableStorage;
    }

    public int getRamPercent() {
        return ramPercent;
    }

    public void setRamPercent(int ramPercent) {
        this.ramPercent = ramPercent;
    }

    public int getStoragePercent() {
        return storagePercent;
    }

    public void setStoragePercent(int storagePercent) {
        this.storagePercent = storagePercent;
    }
}
