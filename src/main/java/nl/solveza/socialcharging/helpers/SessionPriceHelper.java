package nl.solveza.socialcharging.helpers;

import nl.solveza.socialcharging.models.car.EVProvider;

public class SessionPriceHelper {

    /**
     * Gives 0 when no kWh was used or a price is missing, and the service cost is not added then.
     * Example: start 0.50, kWh price 0.30, 20 kWh and service 1.00 give 0.50 + 4.50 + 1.00 = 6.00.
     */
    public static double getSessionPrice(EVProvider evProvider, double kwhUsed, double selectedServiceCost) {
        double price = 0;

        if(kwhUsed != 0 && evProvider != null && evProvider.getStartPrice() != null && evProvider.getKwhPrice() != null) {
            // Take startprice of session
            price = evProvider.getStartPrice();

            // Take the price per kWh over 75% of the quantity charged
            price += 0.75 * kwhUsed * evProvider.getKwhPrice();

            // Add costs for selected service
            price += selectedServiceCost;
        }

        return price;
    }

}
